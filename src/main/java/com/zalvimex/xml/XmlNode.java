/*
 * A mutable tree node with a lowercased name, a parent link, ordered children, string attributes
 * keyed by lowercased name and a text value. Building a node with a non-null parent appends it to
 * that parent's children, so a tree grows top-down through constructors alone. Tag and attribute
 * lookups lowercase the query, so they match regardless of case.
 */
package com.zalvimex.xml;

import java.util.Hashtable;
import java.util.Vector;

public class XmlNode {

	protected String name = null;
	private XmlNode parent;
	private Vector children;
	private Hashtable attributes;
	private String value;
	/**
	 * Leaves the name null; getChildByTag skips nameless nodes.
	 */
	public XmlNode() {}

	public XmlNode(String s,XmlNode parent) {
		if (s != null)
			name = s.toLowerCase();
			
		this.parent = parent;
		if(this.parent != null)
			this.parent.addChild(this);
	}

	public void addChild(XmlNode node) {
		if (children==null)
			children = new Vector();
		node.setParent(this);
		children.addElement(node);
		// Keeps the vector's capacity equal to its size, so each later add must grow it again.
		children.trimToSize();
	}

	public int childrenCount() {
		return children==null ? 0 : children.size();
	}

	public XmlNode getChildAt(int i) {
		return children==null ? null : (XmlNode)children.elementAt(i);
	}

	public XmlNode getChildById(String id) {
		if(!isLeaf() && id != null){
			XmlNode x = null;
			for(int i=0; i<childrenCount(); i++){
				XmlNode cur = getChildAt(i);
				// Only direct children are searched, and the first in insertion order whose "id"
				// attribute equals the argument exactly wins.
				if(cur.getAttribute("id") != null && cur.getAttribute("id").equals(id)){
					x = cur;
					break;
				}
			}
			return x;
		}
		return null;
	}

	public XmlNode[] getChildByTag(String name) {
		if(name == null) return null;
		XmlNode[] nodesArr = null;
		Vector nodes = new Vector();

		for(int i=0; i<childrenCount(); i++){
			XmlNode cur = getChildAt(i);
			if(cur.getName() != null && cur.getName().equals(name.toLowerCase())){
				nodes.addElement(cur);
			}
		}

		// With no match the result is null, not an empty array.
		if(nodes.size() > 0){
			nodesArr = new XmlNode[nodes.size()];
			nodes.copyInto(nodesArr);
		}
		return nodesArr;
	}

	public void setParent(XmlNode parent) {
		this.parent = parent;
	}

	public XmlNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		// True only until the first addChild, as no code here removes children.
		return children==null;
	}

	public String getAttribute(String name) {
		if(name != null){
			if(attributes != null && attributes.containsKey(name.toLowerCase()))
				return (String)attributes.get(name.toLowerCase());
		}
		return null;
	}

	public void addAttribute(String name,String value) {
		if(name != null && value != null){
			if(attributes == null)
				attributes = new Hashtable();
			// Adding the same name twice replaces the earlier value.
			attributes.put(name.toLowerCase(),value);
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
