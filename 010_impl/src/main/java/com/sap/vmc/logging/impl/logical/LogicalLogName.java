package com.sap.vmc.logging.impl.logical;

import java.io.Serializable;
import java.util.Map;

/**
 * Class for holding one single name of a log controller's name hierarchy
 */
public class LogicalLogName implements Serializable
{
	public static final int TYPE_CATEGORY = 1;
	public static final int TYPE_LOCATION = 2;
	
	protected String name;
	protected String fullName;
	protected LogNameString fullNameInterned;	// enclosed string for comparing of full names
	protected int type;
	
	protected LogicalLogName parent;
	protected LogicalLogName firstChild;
	protected LogicalLogName sibling;

	/**
	 * The constructor registers itself in loggersMap before creating any missing ancestors, which
	 * are built recursively. For example, "com.x" creates parent "com", which creates the root "".
	 * "/a/b" creates "/a" and then "/".
	 */
	public LogicalLogName(String fullName, Map loggersMap)
	{
		String[] splitName = new String[2];
		this.fullName = fullName;
		fullNameInterned = new LogNameString(fullName);
		if (fullName.startsWith("/"))
		{
			type = TYPE_CATEGORY;
		}
		
		else
		{
			type = TYPE_LOCATION;
		}
		splitParentAndChildName(fullName,splitName);
		this.name    = splitName[1];
		loggersMap.put(fullName,this);

		if (splitName[0] != null)
		{
			parent = (LogicalLogName) loggersMap.get(splitName[0]);

			if (parent == null)
			{
				// parent was not yet created                                             
				parent = new LogicalLogName(splitName[0], loggersMap);
				
			}
			// register this as child of Parent
			if (parent != null)
			{
				parent.registerChild(this);
			}

		}
	}
	
	/**
	 * Splits a name into [parent, child]. For example, "a.b.c" gives ["a.b", "c"], "a" gives ["",
	 * "a"], "/a" gives ["/", "a"], and the root alone gives [null, root].
	 */
	public static void  splitParentAndChildName(String name, String[] parentAndChildName)
	{
		int i;
		parentAndChildName[1]=null;
		parentAndChildName[0]=null;

		char separator = '.';
		String root = ""; 
		if(name.startsWith("/")) {
			// this is a Category type, its root is a slash
			separator = '/';
			root = separator + "";
		} else if(!name.startsWith("")) {
			return;
		}
		int rIndex = root.length();
		i = -1;
		int toSeparator = name.length()-1; //index of last char, to start searching with.

		// scan the name from right to left, down to the root
		while (toSeparator >= rIndex)
		{
			char tc = name.charAt(toSeparator);
			// Text in brackets is skipped. For example, "a.m(x.y)" splits into "a" and "m(x.y)".
			if(tc == ')'){
				// skip to the opening bracket; separators inside brackets are ignored
				do {
					toSeparator--;
				}while(toSeparator >= rIndex && name.charAt(toSeparator) != '(');
				continue;
			} else if(tc == separator){
				i = toSeparator;
				break;
			}
			toSeparator--;
		}
		if (i>=0 && i> rIndex){ //2 parts name.
			parentAndChildName[0]=name.substring(0,i);
			// A trailing separator yields an empty child name, e.g. "a." gives ["a", ""].
			parentAndChildName[1]=(i+1 < name.length() ? name.substring(i+1) : "");
		} else {                		//separator was not found so this is a root logger name.
			if (!root.equals(name))
			{
				parentAndChildName[0]=root;
				parentAndChildName[1]=name.substring(root.length());
			}
			else
				parentAndChildName[1]=name;
		}
	}
	
	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public LogNameString getFullNameInterned()
	{
		return fullNameInterned;
	}

	/**
	 * Returns the parent if this is a child name object,
	 * otherwise it returns null 
	 */
	public LogicalLogName getParent()
	{
		return parent;
	}

	public LogicalLogName getFirstChild()
	{
		return firstChild;
	}

	/**
	 * Returns the next sibling if this is a child name object,
	 * otherwise it returns null 
	 */
	public LogicalLogName getSibling()
	{
		return sibling;
	}

	public char getNameSeparator() {
		return type == TYPE_CATEGORY ? '/' : '.';
	}

	public int getType() {
		return type;
	}
	
	protected void registerChild(LogicalLogName child)
	{
		// prepend the child to the sibling list
		child.sibling = firstChild;
		firstChild = child;
	}
}
