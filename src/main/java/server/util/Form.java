package server.util;

import common.util.Enumerable;
import common.util.Triplet;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows GUI elements to be sent to client.<br>
 * Available elements are {@link Toggle}, {@link Switch} and {@link Field}.<br>
 * Elements are declared with {@link #addToggle(String, boolean)}, {@link #addSwitch(String, Object, Object...)} and {@link #addField} in {@link #init()}.
 * If all elements remain valid, the {@link #accept()} method is called, otherwise {@link #cancel()} is called.
 */
public abstract class Form
{
	/**
	 * Each element becomes one (name, data, parameter) entry, in declaration order.
	 * accept(Object[]) matches replies by that same position.
	 */
	private abstract class FormElement
	{
		protected final String name;
		
		protected FormElement(String name)
		{
			this.name = name;
		}
		
		protected abstract Object getInputData();
		protected abstract int getInputParameter();
		protected abstract boolean acceptValue(Object obj);
	}
	
	protected class Toggle extends FormElement
	{
		private boolean value;
		
		protected Toggle(String name, boolean value)
		{
			super(name);
			this.value = value;
		}

		protected Object getInputData()
		{
			return this.value;
		}

		protected int getInputParameter()
		{
			return 0;
		}

		protected boolean acceptValue(Object obj)
		{
			if(obj instanceof Boolean)
				value = (boolean) obj;
			
			return obj instanceof Boolean;
		}
		
		public boolean get()
		{
			return this.value;
		}
	}
	
	protected class Switch<T> extends FormElement
	{
		private final T[] values;
		private final int def;
		private T value;
		
		/**
		 * def is the index of the first entry that is the same object (==) as the default, not
		 * merely equal. It falls back to 0 if there is none.
		 */
		protected Switch(String name, T[] values, T value)
		{
			super(name);
			this.values = values;
			this.value = value;
			
			int def = 0;
			
			for(int z = 0; z < values.length; ++z)
			{
				if(values[z] == value)
				{
					def = z;
					break;
				}
			}
			
			this.def = def;
		}

		protected Object getInputData()
		{
			String[] strs = new String[values.length];
			
			for(int z = 0; z < strs.length; ++z)
				strs[z] = values[z] instanceof Enumerable<?> ? ((Enumerable<?>) values[z]).getDisplay() : String.valueOf(values[z]);
			
			return strs;
		}

		protected int getInputParameter()
		{
			return this.def;
		}

		/**
		 * The client answers with an index into values. Anything else, or an index out of range,
		 * is rejected.
		 */
		protected boolean acceptValue(Object obj)
		{
			if(obj instanceof Integer && (int) obj >= 0 && (int) obj < values.length)
			{
				value = values[(int) obj];
				return true;
			}
			
			return false;
		}
		
		public T get()
		{
			return this.value;
		}
	}
	
	protected class Field extends FormElement
	{
		private final int minLength;
		private final int maxLength;
		private final boolean password;
		private String value;
		
		protected Field(String name, String value, int min, int max, boolean password)
		{
			super(name);
			this.value = value;
			this.minLength = min;
			this.maxLength = max;
			this.password = password;
		}

		protected Object getInputData()
		{
			return this.value;
		}

		protected int getInputParameter()
		{
			// Bit layout: the sign bit flags a password, minLength sits from bit 16 up, maxLength
			// in the low 16 bits. For example min 1, max 32, password gives 0x80010020. This only
			// decodes cleanly when maxLength <= 65535 and minLength <= 32767.
			return (password ? Integer.MIN_VALUE : 0) | minLength << 16 | maxLength;
		}

		protected boolean acceptValue(Object obj)
		{
			if(obj instanceof String && ((String) obj).length() >= minLength && ((String) obj).length() <= maxLength)
			{
				value = (String) obj;
				return true;
			}
			
			return false;
		}
		
		public String get()
		{
			return this.value;
		}
	}
	
	private final List<FormElement> inputs = new ArrayList<FormElement>();
	
	/**
	 * init() runs inside this constructor, before subclass field initializers, so subclass fields
	 * are still at their defaults while elements are declared.
	 */
	public Form()
	{
		init();
	}
	
	private <T extends FormElement> T add(T elem)
	{
		inputs.add(elem);
		return elem;
	}
	
	protected Toggle addToggle(String name, boolean def)
	{
		return add(new Toggle(name, def));
	}
	
	protected <T> Switch<T> addSwitch(String name, T def, T... values)
	{
		return add(new Switch<T>(name, values, def));
	}
	
	protected Field addField(String name, int minLength, int maxLength, String def)
	{
		return add(new Field(name, def, minLength, maxLength, false));
	}
	
	protected Field addPassword(String name, int minLength, int maxLength, String def)
	{
		return add(new Field(name, def, minLength, maxLength, true));
	}
	
	/**
	 * Gets the title of the GUI.
	 */
	public abstract String getTitle();
	
	/**
	 * Called when the class is instantiated. All elements of the GUI should be declared here.
	 */
	protected abstract void init();
	
	/**
	 * Called if all form elements remain valid.
	 */
	protected abstract void accept();
	
	/**
	 * Called if the {@link #accept(Object[])} method is called with invalid data.
	 */
	protected void cancel(){}
	
	/**
	 * Gets all GUI elements (for the client).
	 */
	public final Triplet<String, Object, Integer>[] getInputList()
	{
		// Unchecked generic array creation, since Java cannot create arrays of a parameterized
		// type.
		Triplet<String, Object, Integer>[] data = new Triplet[inputs.size()];
		
		for(int z = 0; z < data.length; ++z)
			data[z] = new Triplet<String, Object, Integer>(inputs.get(z).name, inputs.get(z).getInputData(), inputs.get(z).getInputParameter());
		
		return data;
	}
	
	/**
	 * Called when the server receives all input data.
	 */
	public final void accept(Object[] data)
	{
		// A missing array or a count that differs from the declared elements cancels without
		// touching any element.
		if(data == null || data.length != inputs.size())
			cancel();
		else
		{
			// Values are applied in order, so elements before the first rejected one keep their
			// new values when cancel() runs.
			for(int z = 0; z < data.length; ++z)
				if(!inputs.get(z).acceptValue(data[z]))
				{
					cancel();
					return;
				}
				
			accept();
		}
	}
}
