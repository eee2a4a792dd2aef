/*
 * Checks the syntax of a class filter expression and keeps the text unchanged when it parses. A
 * recursive descent parser handles & and | chains of terms, each with optional ! prefixes. A term
 * is either a parenthesised group or an atom: is, extends, implements or instanceof followed by a
 * name, or a bare name pattern. Names may end in * or ** and in one [] suffix. Spaces are skipped
 * between tokens, and errors raise ClassFilterParseException with the position.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.exception.ClassFilterParseException;

public final class ClassFilter {
	private final String expr;
	
	public ClassFilter(String expr) throws ClassFilterParseException{
		Parser parser = new Parser(expr);
		this.expr = parser.parse();
	}
	
	public String getAsString(){
		return toString();
	}

	@Override
	public String toString() {
		return expr;
	}
	
	private static class Parser{
		private final String expr;
		private int pos;

		Parser(String expr){
			this.expr = expr;
		}
		
		String parse() throws ClassFilterParseException{
			int c;
			
			// A blank or empty expression is accepted and stored as "".
			c = getNoSpaceChar();
			if(c < 0)
				return "";
			
			parseFilter1();
			
			// Any character left after the top-level chain, such as an unmatched ')', is an error.
			c = getChar();
			if(c >= 0)
				throw new ClassFilterParseException("Unexpected character '" + ((char) c) + "' at position " + pos);
			
			return expr;
		}
		
		private void parseFilter1() throws ClassFilterParseException{
			// & and | are treated alike and get no precedence; the only check is that terms
			// alternate with operators.
			for(;;){
				parseFilter2();
				
				int c = getNoSpaceChar();
				if((c == '&') || (c == '|')){
					pos++;
					continue;
				}else
					break;
			}
		}
		
		private void parseFilter2() throws ClassFilterParseException{
			for(;;){
				// Any number of ! may precede a term, e.g. "!!is Foo".
				int c = getNoSpaceChar();
				if(c == '!'){
					pos++;
					continue;
				}else{
					parseFilter3();
					return;
				}
			}
		}

		private void parseFilter3() throws ClassFilterParseException{
			int c = getNoSpaceChar();
			if(c == '('){
				pos++;
				parseFilter1();
				
				c = getNoSpaceChar();
				if(c != ')')
					throw new ClassFilterParseException("Expecting ')' at position " + pos);
				pos++;
			}else
				parseAtom();
		}
		
		private void parseAtom() throws ClassFilterParseException{
			// Keywords are matched as prefixes at the current position and must be followed by a
			// space, which parseSpace checks.
			if(expr.regionMatches(pos, "is", 0, 2)){
				pos+=2;
				parseSpace();
				parsePattern();
			}else if(expr.regionMatches(pos, "extends", 0, 7)){
				pos+=7;
				parseSpace();
				parseNonPrimitiveName();
			}else if(expr.regionMatches(pos, "implements", 0, 10)){
				pos+=10;
				parseSpace();
				parseNonPrimitiveName();
			}else if(expr.regionMatches(pos, "instanceof", 0, 10)){
				pos+=10;
				parseSpace();
				parseNonPrimitiveName();
				parseArrayIf();
			}else
				parsePattern();
		}
		
		private void parsePattern() throws ClassFilterParseException{
			int savePos = pos;
			parseName();
			int length = pos - savePos;

			// Primitive names such as int or J take no wildcard but may still take [].
			if(isPrimitiveType(savePos, length))
				/* OK */;
			else{
				int c = getChar();
				if(c == '*'){
					pos++;
					
					c = getChar();
					if(c == '*')
						pos++;
				}
			}
			
			parseArrayIf();
		}

		private void parseNonPrimitiveName() throws ClassFilterParseException{
			int savePos = pos;
			parseName();
			int length = pos - savePos;
			
			if(isPrimitiveType(savePos, length))
				throw new ClassFilterParseException("Unexpected primitive type at position " + savePos);
		}
		
		private final static String RESERVED_CHARS = " &|!()*[]";
		/**
		 * The first character can't be reserved, '.' or '$'. Later characters run until a reserved
		 * one or the end, so dots and '$' are allowed inside names.
		 */
		private void parseName() throws ClassFilterParseException{
			int c = getCharOrThrow();
			if((RESERVED_CHARS.indexOf(c) >= 0) || (c == '.') || (c == '$'))
				throw new ClassFilterParseException("Expecting class name at position " + pos);
			
			for(;;){
				c = getChar();
				if((c >= 0) && (RESERVED_CHARS.indexOf(c) < 0))
					pos++;
				else
					break;
			}
		}

		private void parseArrayIf() throws ClassFilterParseException{
			int c = getChar();
			if(c == '['){
				pos++;
				c = getCharOrThrow();
				if(c != ']')
					throw new ClassFilterParseException("Expecting ']' at position " + pos);
				pos++;
			}
		}

		/**
		 * Exactly one space is required, then any further spaces are skipped.
		 */
		private void parseSpace() throws ClassFilterParseException{
			int c = getCharOrThrow();
			if(c != ' ')
				throw new ClassFilterParseException("Expecting ' ' at position " + pos);
			pos++;
			
			getNoSpaceChar();
		}
		
		private int getChar(){
			if(pos < expr.length())
				return expr.charAt(pos);
			else
				return -1;
		}

		private int getCharOrThrow() throws ClassFilterParseException{
			int c = getChar();
			if(c < 0)
				throw new ClassFilterParseException("Unexpected end of expression.");
			else
				return c;
		}

		private int getNoSpaceChar(){
			int c = getChar();
			while(c == ' '){
				pos++;
				c = getChar();
			}
			return c;
		}

		private final static String[] PRIMITIVE_TYPES = {
			"boolean", "Z", "byte", "B", "short", "S", "char", "C", "int", "I",
			"long", "J", "float", "F", "double", "D"
		};

		/**
		 * Compares length characters at offset with the start of each entry, so "int" with length
		 * 3 matches the entry int.
		 */
		private boolean isPrimitiveType(int offset, int length){
			for(int i = 0; i < PRIMITIVE_TYPES.length; i++){
				if(expr.regionMatches(offset, PRIMITIVE_TYPES[i], 0, length))
					return true;
			}
			
			return false;
		}
	}
}
