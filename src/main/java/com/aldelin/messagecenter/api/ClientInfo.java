/*
 * Serializable record of one client connection: its client id, server host, a connected flag, the
 * last connection date and two Long values, with plain getters and setters. Every field is a boxed
 * type or object, so each can be null, and no setter checks its input.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;
import java.util.Date;

public class ClientInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized ClientInfo objects readable after
	 * recompiling, as long as field changes stay compatible.
	 */
	private static final long serialVersionUID = -1688125549752651437L;
	/**
	 * Held as a boxed Short, so besides its numeric values it may be null.
	 */
	private Short connected ;
	private Long leastsignbits ;
	private String serverHost ;
	private Long mostsignbits ;
	private Date lastconnecteddate ;
	private String clientid ;
	public String getClientid() {
		return clientid;
	}
	public Short getConnected() {
		return connected;
	}
	public Date getLastconnecteddate() {
		return lastconnecteddate;
	}
	public Long getLeastsignbits() {
		return leastsignbits;
	}
	public Long getMostsignbits() {
		return mostsignbits;
	}
	public String getServerHost() {
		return serverHost;
	}
	public void setClientid(String clientid) {
		this.clientid = clientid;
	}
	public void setConnected(Short connected) {
		this.connected = connected;
	}
	public void setLastconnecteddate(Date lastconnecteddate) {
		this.lastconnecteddate = lastconnecteddate;
	}
	public void setLeastsignbits(Long leastsignbits) {
		this.leastsignbits = leastsignbits;
	}
	public void setMostsignbits(Long mostsignbits) {
		this.mostsignbits = mostsignbits;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	
}
