/*
 * Keeps the settings a bootstrap shares: a j_2 factory fixed once, a pipeline factory of type s
 * and a string-keyed attribute map, all in volatile fields so each thread sees the latest write.
 * The constructor sets the factory, and ClientBootstrap reads the pipeline factory and a sorted
 * attribute copy when it makes a channel.
 */
package app.bootstrap;

import i.b.a.c.j_2;
import i.b.a.c.q;
import i.b.a.c.s;
import i.b.a.c.x;
import i.b.a.f.c_2;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base-Bootstrap
 */
public class BaseBootstrap implements c_2 {

	private volatile j_2 factory;
	private volatile q pipeline = x.a();
	private volatile s pipelineFactory = x.b(pipeline);
	private volatile Map<String, Object> attributes = new HashMap<String, Object>();                

	/**
	 * Creates a new instance with the specified factory.
	 */
	protected BaseBootstrap(j_2 factory) {
		setFactory(factory);
	}
	
	public void setFactory(j_2 factory) {
		if (factory == null) {
			throw new NullPointerException("factory");
		}
		// The constructor has already set the factory, so every later call ends here.
		if (this.factory != null) {
			throw new IllegalStateException("factory can't change once set.");
		}
		this.factory = factory;
	}

	public j_2 getFactory() {
		j_2 factory = this.factory;
		if (factory == null) {
			throw new IllegalStateException("factory is not set yet.");
		}
		return factory;
	}

	public Map<String, Object> getAttributes() {
		// A TreeMap copy is sorted by key, and edits to it leave the stored map unchanged.
		return new TreeMap<String, Object>(attributes);
	}
	
	public s getPipelineFactory() {
		return pipelineFactory;
	}

	public void setPipelineFactory(s pipelineFactory) {
		if (pipelineFactory == null) {
			throw new NullPointerException("pipelineFactory");
		}
		this.pipeline = null;
		this.pipelineFactory = pipelineFactory;
	}
	
	public Object getAttribute(String key) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		return attributes.get(key);
	}
}
