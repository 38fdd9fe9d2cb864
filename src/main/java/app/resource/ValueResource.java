/*
 * Wraps one non-null value as a Glide Resource that reports a size of 1 and releases nothing when
 * recycled.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ValueResource<T> implements Resource<T> 
{
	
	protected final T value;

	public ValueResource(T value) 
	{
		// A null value fails here, so get and getResourceClass can rely on a non-null value.
		Preconditions.checkNotNull(value);
		this.value = value;
	}

	@Override
	public final T get() 
	{
		return value;
	}

	@Override
	public final int getSize() 
	{
		return 1;
	}

	@Override
	public Class<T> getResourceClass() 
	{
		// Returns the runtime class of the value, which may be a subclass of T.
		return (Class<T>) value.getClass();
	}

	@Override
	public void recycle() 
	{
		// Do nothing.
	}
}
