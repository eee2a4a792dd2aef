package com.sap.vmc.classload;

import java.io.Serializable;

/**
 * A binding is a (key/value) pair that is shared between groups of components.
 */
public class Binding {

	/**
	 * Creates a binding.
	 *
	 * @param name The binding name, not <code>null</code>.
	 * @param value The binding value, not <code>null</code>.
	 * @param component Optional. The component that bindings belong to.
	 */
	public Binding(TypedName name, Object value, Component component) {
		// The constructor does no null checks, so the non-null rules in the javadoc rest with the
		// caller.
		super();
		this.name = name;
		this.value = value;
		this.component = component;
	}

	/**
	 * The binding name.
	 */
	public final TypedName name;

	/**
	 * The binding value. Either one <code>String</code> or one
	 * <code>String[]</code>.
	 */
	public final Object value;

	/**
	 * The component that originally defined the binding. May be
	 * <code>null</code>.
	 */
	public final Component component;

	/**
	 * One node in a singly linked chain of binding values. The chain is read from the head through
	 * next, and null ends it.
	 */
	public static class Value implements Serializable {

		public Value(Object value, Value next){
			this.value = value;
			this.next = next;
		}


		/**
		 * Converts this value and all values chained after it to a
		 * {@link String String}, separated by commas.
		 */
		@Override
		public String toString(){
			// A chain of values "a", "b" gives "a,b". A single value gives no comma.
			StringBuffer buffer = new StringBuffer();
			toStringBuffer(buffer, value);
			for(Value v = next; v != null; v = v.next){
				buffer.append(',');
				toStringBuffer(buffer, v.value);
			}
			return buffer.toString();
		}

		public final Object value;

		final public Value next;

		/**
		 * Adds a value to an existing binding value. A single original value is
		 * combined with the new one into a two-element array, an existing array
		 * is extended by the new value.
		 */
		static public Object compose(Object original, Object value){
			if(original == null)
				return value;

			// A String or a String[] is a single value, so it is wrapped in a new pair rather than
			// extended. A String[] is never used as the array to grow, even though it is also an
			// Object[].
			if(original instanceof String || original instanceof String[]){
				Object[] result = new Object[2];
				result[0] = original;
				result[1] = value;
				return result;
			}

			// Any other non-null original must be an Object[] built by an earlier compose call. It
			// is copied one slot longer, and the original array is left unchanged.
			Object[] originalArray = (Object[])original;
			int length = originalArray.length;
			Object[] result = new Object[length + 1];
			System.arraycopy(original, 0, result, 0, length);
			result[length] = value;
			return result;
		}

	};



	/**
	 * Converts a binding value to a {@link String String}, i.e. if the method
	 * is invoked with an object of class <code>String[]</code>, the result will
	 * be a String in the form <code>[<em>elem<sub>0</sub></em>,...,
	 * <em>elem<sub>n</sub></em>]</code>.
	 */
	static public String toString(Object value){
		// A null value gives null rather than an empty string.
		if(value == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		toStringBuffer(buffer, value);
		return buffer.toString();
	}

	static private void toStringBuffer(StringBuffer buffer, Object value){
		// Null appends nothing, and any value that is not a String is cast to String[].
		if(value != null)
			if(value instanceof String){
				toStringBuffer(buffer, (String)value);
				return;
			}
			else {
				String[] values = (String[])value;
				buffer.append('[');
				for(int i = 0; i < values.length; ++i)
					toStringBuffer(i == 0 ? buffer : buffer.append(','), values[i]);
				buffer.append(']');
				return;
			}
	}


	/**
	 * Appends the string as is, or quoted and escaped if it contains one of
	 * the separator characters.
	 */
	static private void toStringBuffer(StringBuffer buffer, String s){
		// A single separator or quote anywhere makes the whole string quoted. The loop index is
		// reused to restart at 0, and the method returns after the quoted copy.
		for(int i = 0, n = s.length(); i < n; ++i)
			switch(s.charAt(i)){
				case ',':
				case '=':
				case ']':
				case '[':
				case '{':
				case '}':
				case '\\':
				case '\"':
				{
					buffer.append('\"');
					for(i = 0; i < n; ++i){
						char ch = s.charAt(i);
						// Only the quote and the backslash are escaped inside the quotes. For
						// example, a"b becomes "a\"b".
						if(ch == '\"' || ch == '\\')
							buffer.append('\\');
						buffer.append(ch);
					}
					buffer.append('\"');
					return;
				}
			}
		buffer.append(s);
	}

}
