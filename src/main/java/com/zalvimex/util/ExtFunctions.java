package com.zalvimex.util;

import java.util.Random;
import java.util.Vector;

/**
 * String, vector and random helpers that CLDC 1.1 lacks.
 */
public final class ExtFunctions
{
    /**
     * Orders two elements for bubbleSort: negative when the first comes before the second.
     */
    public interface SortComparator
    {
        int compare(Object o1, Object o2);
    }

    private static Random _random = new Random();

    private ExtFunctions()
    {
    }

    /**
     * Sorts the vector in place, ascending by the comparator; equal elements keep their order.
     */
    public static void bubbleSort(Vector v, SortComparator comparator)
    {
        // Each pass moves the largest remaining element to index i. Swapping only when compare is
        // positive keeps equal elements in order. Time is quadratic in the size.
        for (int i = v.size() - 1; i > 0; i--)
        {
            for (int j = 0; j < i; j++)
            {
                Object a = v.elementAt(j);
                Object b = v.elementAt(j + 1);
                if (comparator.compare(a, b) > 0)
                {
                    v.setElementAt(b, j);
                    v.setElementAt(a, j + 1);
                }
            }
        }
    }

    /**
     * A new vector holding the same elements, not copies of them.
     */
    public static Vector copyVector(Vector v)
    {
        Vector copy = new Vector(v.size());
        for (int i = 0; i < v.size(); i++)
            copy.addElement(v.elementAt(i));
        return copy;
    }

    public static Vector joinedVector(Vector first, Vector second)
    {
        // Neither input is changed. The result holds first's elements, then second's.
        Vector joined = copyVector(first);
        for (int i = 0; i < second.size(); i++)
            joined.addElement(second.elementAt(i));
        return joined;
    }

    /**
     * Splits source at every separator, keeping empty pieces; null gives null.
     */
    public static String[] explode(char separator, String source)
    {
        if (source == null)
            return null;
        Vector pieces = new Vector();
        int start = 0;
        int index;
        // "a,,b" gives a, an empty piece and b. An empty source gives one empty piece.
        while ((index = source.indexOf(separator, start)) != -1)
        {
            pieces.addElement(source.substring(start, index));
            start = index + 1;
        }
        pieces.addElement(source.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public static String trim(String s)
    {
        return s == null ? null : s.trim();
    }

    /**
     * Replaces every occurrence of what in source with with.
     */
    public static String replace(String what, String with, String source)
    {
        // An empty what returns source unchanged, since indexOf would otherwise find it at every
        // position without end.
        if (source == null || what == null || what.length() == 0)
            return source;
        StringBuffer result = new StringBuffer();
        int start = 0;
        int index;
        while ((index = source.indexOf(what, start)) != -1)
        {
            result.append(source.substring(start, index)).append(with);
            // The search resumes after the match, so a with that contains what is not replaced
            // again.
            start = index + what.length();
        }
        return result.append(source.substring(start)).toString();
    }

    public static String newStringUTF8(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Falls back to the platform's default encoding when UTF-8 is not supported.
            return new String(data, offset, length);
        }
    }

    /**
     * A random int in [0, n).
     */
    public static int nextInt(int n)
    {
        // The mask clears the sign bit, so the remainder is never negative. n must be positive,
        // because 0 throws ArithmeticException.
        return (_random.nextInt() & 0x7FFFFFFF) % n;
    }

    /**
     * True when the string holds a letter of the Arabic block or its presentation forms.
     */
    public static boolean hasArabicGlyphs(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 0x0600 && c <= 0x06FF) || (c >= 0xFB50 && c <= 0xFEFF))
                return true;
        }
        return false;
    }

    public static String reverse(String s)
    {
        return new StringBuffer(s).reverse().toString();
    }
}
