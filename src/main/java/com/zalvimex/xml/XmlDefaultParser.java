package com.zalvimex.xml;

import com.zalvimex.io.PakDataInputStream;
import com.zalvimex.util.ExtFunctions;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class XmlDefaultParser {
	private static final byte[] bCOMMENT_OPEN = "<!--".getBytes();
	private static final byte[] bCOMMENT_CLOSE = "-->".getBytes();
	private static final byte[] bXML_OPEN = "<?".getBytes();
	private static final byte[] bXML_CLOSE = "?>".getBytes();
	private static final byte[] bTAG_BEGIN_CLOSE = "/>".getBytes();
	private static final byte[] bTAG_END_OPEN = "</".getBytes();
	private static final byte[] bTAG_BEGIN_OPEN = "<".getBytes();
	private static final byte[] bTAG_CLOSE = ">".getBytes();
	
	/**
	 * Indices match the values returned by detectChunk(): 0 comment open, 1 comment close, 2 "<?",
	 * 3 "?>", 4 "/>", 5 "</", 6 "<", 7 ">". Only the string lengths are used here.
	 */
	private static final String[] TAG_CHUNK = {
		"<!--",//CMT OPEN
		"-->"  ,//CMT CLOSE
		"<?"   ,//XML OPEN
		"?>"   ,//XML CLOSE
		"/>"   ,//TAG BEGIN CLOSE
		"</"   ,//TAG END OPEN
		"<"    ,//TAG BEGIN OPEN
		">"    ,//TAG CLOSE
	};

	private int _currentDepth;
	private XmlNode _node;
	private byte[] _buffer;
	private int _length;

	public XmlDefaultParser(){
		_currentDepth = 0;
		_length = 0;
	}

	private boolean startNode(String tag,boolean isBlockNode){
		String[] attrsStr=null;
		int pos = 0;
		
		tag = ExtFunctions.trim(tag);
		if(tag == "")
			return false;
		
		if((pos = tag.indexOf(" ")) != -1){
			//METTRE LES ATTRIBUTS DANS LE NOUVEAU NOEUD
			attrsStr = getAttributes(tag.substring(pos));
			tag = tag.substring(0,pos);
		}

		XmlNode xd = new XmlNode(tag,_node);

		if(attrsStr != null){
			for(int i=0; i<attrsStr.length; i++){
				String[] lAttr = ExtFunctions.explode('=',attrsStr[i]);
				xd.addAttribute(lAttr[0],ExtFunctions.replace("\"","",lAttr[1]));
			}
		}

		// xd was just built with new, so this test never returns false.
		if(null == xd) return false;
		
		// Self-closing tags ("/>") are attached to the current node, but parsing does not descend
		// into them.
		if(!isBlockNode){
			_currentDepth++;
			_node = xd;
		}
		return true;
	}

	private boolean endNode(String tag,String value){
		tag = ExtFunctions.trim(tag);
		value = (null==value) ? "" : ExtFunctions.trim(value);
		tag.toLowerCase();

		if(_node != null && _node.getName().equals(tag.toLowerCase())){
			if(value!="")
				_node.setValue(value);
			// At depth 0 the root is kept as _node instead of moving to its parent, so the tree
			// returned to the caller stays reachable.
			_currentDepth--;
			if(_currentDepth<0)
				return false;
			else if(_currentDepth>0)
				_node = _node.getParent();
		}else{
			return false;
		}
		return true;
	}

	public XmlNode parseXML(DataInputStream dis,boolean reset) {
		if(reset){
			_node = new XmlNode(null, null);
			_currentDepth = 1;
		}
		return parseXML(dis);
	}
	
	public XmlNode parseXML(DataInputStream dis) {
		if (null == dis)
			return null;

		int n = 0, iByte;
		int cmtBegin,tagBegin;
		int opened;

		opened = cmtBegin = tagBegin = -1;

		try {
			// A PAK entry's stream runs on past the entry and its available() gives the entry size,
			// so it is read only that far; any other stream is read to its end, as its available()
			// may give less than the document holds, and the buffer grows when it is full.
			// _length is reset to 0 after each complete construct, so text before a closing tag
			// stays at the start of the buffer.
			_buffer = new byte[dis.available()];
			int size = _buffer.length;
			boolean bounded = dis instanceof PakDataInputStream;
			_length = 0;
			while((!bounded || n<size) && ((iByte = dis.read()) != -1)){
				if(_length == _buffer.length){
					byte[] grown = new byte[_length * 2 + 64];
					System.arraycopy(_buffer, 0, grown, 0, _length);
					_buffer = grown;
				}
				_buffer[_length++] = (byte) iByte;
				n++;

				int chunk = detectChunk();

				if(opened != -1){
					// While a chunk is open, a longer chunk that ends right after tagBegin
					// replaces it. Example: "<" opens chunk 6 with tagBegin 1; the next byte "/"
					// makes "</" (length 2), and 2-1 == 1, so chunk 5 takes over with tagBegin 2.
					// "<!--" grows out of "<" the same way.
					if(chunk != -1 && chunk != opened && (_length - tagBegin) == (TAG_CHUNK[chunk].length()-1)){
						tagBegin = _length;
						opened = chunk;
						chunk = -1;
					}
				}
				
				switch(opened){
					case -1:
						if(chunk != -1){
							tagBegin = _length;
							opened = chunk;
						}
					break;
					
					//COMMENT
					case 0:
						// Comment and "<?...?>" bytes are dropped when they close.
						if (chunk == 1) {opened = -1; _length=0;}
					break;
					//XML
					case 2:
						if (chunk == 3) {opened = -1; _length=0;}
					break;
					//TAG END OPEN
					case 5: //</..>
						if(chunk == 7){
							String name = ExtFunctions.newStringUTF8(_buffer, tagBegin, _length-tagBegin-bTAG_CLOSE.length);
							// Bytes from index 0 up to "</" are the text read since the last
							// construct ended, so they become the node's value.
							String value = ExtFunctions.newStringUTF8(_buffer, 0, tagBegin-bTAG_END_OPEN.length);
							endNode(name,value);
							opened = -1;
							_length=0;
						}
					break;
					//TAG BEGIN OPEN
					case 6:
						if(chunk == 7){ //<...>
							String name = ExtFunctions.newStringUTF8(_buffer, tagBegin, _length-tagBegin-bTAG_CLOSE.length);
							startNode(name,false);
							opened = -1;
							_length=0;
						}else if(chunk == 4){ //<.../>
							String name = ExtFunctions.newStringUTF8(_buffer, tagBegin, _length-tagBegin-bTAG_BEGIN_CLOSE.length);
							startNode(name,true);
							opened = -1;
							_length=0;
						}
					break;
				}
			}

		} catch (EOFException end) {
		} catch (IOException e) {
			e.printStackTrace();
			// A read error fails the parse: null is returned, not the partial tree.
			_node = null;
		}
		
		// Depth is cleared, so a later call without reset counts from zero.
		_currentDepth = 0;

		return _node;
	}

	/**
	 * DETECTER LE CHUNK DETECTE DANS LE BUFFER
	 * @return Return the Chunk detected element no.
	 */
	private int detectChunk() {
		// Order matters: longer patterns are tested before their suffixes. "</" comes before "<"
		// and "/>" before ">", so the longest match wins.
		if (isTagPartRead(bCOMMENT_OPEN)) //<!--
			return 0;
		else if (isTagPartRead(bCOMMENT_CLOSE)) //-->
			return 1;
		else if (isTagPartRead(bXML_OPEN)) //<?
			return 2;
		else if (isTagPartRead(bXML_CLOSE)) // ?>
			return 3;
		else if (isTagPartRead(bTAG_BEGIN_CLOSE))// />
			return 4;
		else if (isTagPartRead(bTAG_END_OPEN))// </
			return 5;
		else if (isTagPartRead(bTAG_BEGIN_OPEN))// <
			return 6;
		else if (isTagPartRead(bTAG_CLOSE))// > 
			return 7;

		return -1;
	}

	/**
	 * DETECTER LA FIN DE LA CELULE LU DANS LE BUFFER
	 */
	private boolean isTagPartRead(byte[] pattern) {
		// Only the last pattern.length bytes written are compared, so a chunk is detected as soon
		// as its final byte arrives.
		if(_length<pattern.length)
			return false;
		
		for (int i=0;i<pattern.length;i++){
			if(pattern[i] != _buffer[_length-(pattern.length) + i]){
				return false;
			}
		}
		return true;
	}
	
	private int getAttributeStartPosition(String str,int i){
		int pos = -1;
		
		// Walks back from the '=' to the first space or quote, and returns the index just after it
		// as the start of the attribute name.
		while(!((i<=0) && (pos>-1))){
			if(str.charAt(i) == ' ' || str.charAt(i) == '"'){
				pos = i+1;
				break;
			}
			i--;
		}
		
		return pos;
	}

	private String[] getAttributes(String strTag){
		Vector  attrsStr = new Vector(0,1);
		int currentPos=0, nextPos=0;
		
		// Each entry spans from one attribute name to the start of the next name. The last entry
		// stops one character before the end of the string.
		while((nextPos != -1) || (nextPos < strTag.length())){
			int eqPos = strTag.indexOf("=",nextPos);
			if(eqPos == -1)
				break;

			currentPos  = getAttributeStartPosition(strTag, eqPos);

			nextPos = strTag.indexOf("=",eqPos + 1);
			if(nextPos != -1){
				nextPos = getAttributeStartPosition(strTag, nextPos);
				if(nextPos == -1)
					nextPos = strTag.length()-1;
			}else{
				nextPos = strTag.length()-1;
			}
			
			attrsStr.addElement(ExtFunctions.trim(strTag.substring(currentPos,nextPos)));
		}
		
		String[] attrs = null;
		if(attrsStr.size()>0){
			attrs = new String[attrsStr.size()];
			attrsStr.copyInto(attrs);
		}
		
		return attrs;
	}
}
