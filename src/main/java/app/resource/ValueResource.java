package app.resource;

import b2.v_2;

import v2.j_2;

public class ValueResource<T> implements v_2<T> 
{
	
	protected final T value;

	public ValueResource(T value) 
	{
		j_2.d(value);
		this.value = value;
	}

	@Override
	public final T get() 
	{
		return value;
	}

	@Override
	public final int b() 
	{
		return 1;
	}

	@Override
	public Class<T> c() 
	{
		// The runtime class of the held value, which may be a subclass of T.
		return (Class<T>) value.getClass();
	}

	@Override
	public void d() 
	{
		// Do nothing.
	}
}
