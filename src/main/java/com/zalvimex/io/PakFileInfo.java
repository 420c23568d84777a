package com.zalvimex.io;

/**
 * One entry inside a mounted PAK.
 */
class PakFileInfo {
	public String	fPakName;	/* name of package */
	public String	fName;		/* file name */
	public int		fOffset;	/* seek offset in package */
	public int		fSize;		/* size in bytes */
}
