package app.bootstrap;

import i.b.a.c.e_2;
import i.b.a.c.j_2;
import i.b.a.c.k;
import i.b.a.c.q;
import i.b.a.c.r;

import java.net.SocketAddress;

/**
 * Client-Bootstrap
 */
public class ClientBootstrap extends BaseBootstrap {

	public ClientBootstrap(j_2 factory) {
		super(factory);
	}

	public k connect(SocketAddress remoteAddress) {
		if (remoteAddress == null) {
			throw new NullPointerException("remoteAddress");
		}
		// A null localAddress attribute means no bind step. A value of another type fails this
		// cast.
		return connectWithLocal(remoteAddress, (SocketAddress) getAttribute("localAddress"));
	}
	
	/**
	 * Connects a new channel to the specified {@code remoteAddress}, binding it
	 * to {@code localAddress} first when that is not {@code null}.
	 */
	public k connectWithLocal(SocketAddress remoteAddress, SocketAddress localAddress) {
		if (remoteAddress == null) {
			throw new NullPointerException("remoteAddress");
		}
		
		q pipeline;
        try {
        	// Any exception while creating the pipeline is rethrown wrapped in r with this
        	// message.
        	pipeline = getPipelineFactory().l();
        } catch (Exception e) {
            throw new r("Failed to initialize a pipeline.", e);
        }

		// Set the options.
		e_2 channel = getFactory().a(pipeline);
        // If applying the attributes throws, the channel is closed before the exception leaves, so
        // no half-configured channel is left open.
        boolean success = false;
        try {
            channel.q().a(getAttributes());
            success = true;
        } finally {
            if (!success) {
                channel.close();
            }
        }

		// Bind.
        if (localAddress != null) {
        	channel.b(localAddress);
        }
		
		// Connect.
		return channel.a(remoteAddress);
	}

}
