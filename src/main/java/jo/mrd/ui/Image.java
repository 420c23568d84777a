package jo.mrd.ui;

import com.zalvimex.io.FileLoader;

/**
 * Wraps a platform image and caches one Graphics for drawing onto it.
 */
public class Image
{

	public static Image createImage(int width, int height)
	{
		javax.microedition.lcdui.Image src = javax.microedition.lcdui.Image.createImage(
			width, height);
		if (src == null)
		{
			throw new NullPointerException("Failed in creating mutable image");
		}
		return new Image(src);

	}

	/**
	 * Returns null instead of throwing when the file cannot be loaded.
	 */
	public static Image createImage(String path) {
		javax.microedition.lcdui.Image src = FileLoader.loadImage(path);
		if(src==null)
		{
			return null;
		}
		return new Image(src);
	}

	/**
	 * Tiles the image up to the requested size only when it is smaller than that size in either
	 * dimension; null when the file cannot be loaded.
	 */
	public static Image createImage(String path,int width,int height)
	{
		Image ret=createImage(path);
		if(ret!=null && (ret.getWidth()<width || ret.getHeight()<height))
		{
			ret=createImage(ret, width, height);
		}
		return ret;
	}

	public static Image createImage(byte[] data)
	{
		return createImage(data, 0, data.length);
	}

	/**
	 * Creates an immutable image which is decoded from the data stored in the
	 * specified byte array at the specified offset and length
	 */
	public static Image createImage(byte[] data, int offset, int length)
	{
		javax.microedition.lcdui.Image src = null;
		if (data == null || data.length <= 0)
		{
			throw new IllegalArgumentException("There is no data");
		}
		else if (offset < 0)
		{
			throw new IllegalArgumentException("offset can not be less than 0");
		}
		else if (length > data.length)
		{
			throw new IllegalArgumentException(
				"length can not be greater than buffer size");
		}
		src = javax.microedition.lcdui.Image.createImage(data, offset, length);
		if (src == null)
		{
			throw new NullPointerException("Failed in loading image");
		}
		return new Image(src);
	}

	/**
	 * Tiles the image over a new mutable image of the given width and height
	 */
	public static Image createImage(Image image, int newWidth, int newHeight)
	{
		Image tempImage = createImage(newWidth, newHeight);
		Graphics g = tempImage.getGraphics();
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// One extra row and column are drawn so the last partial tile fills the edge, e.g. 100
		// over 30 gives tiles 0 to 3.
		int x = newWidth / imageWidth;
		int y = newHeight / imageHeight;
		for (int i = 0; i <= x; i++)
		{
			for (int j = 0; j <= y; j++)
			{
				g.drawImage(image, i * imageWidth, j * imageHeight,
					javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
		}
		return tempImage;
	}

	private Graphics _graphics;
	public javax.microedition.lcdui.Image src;

	private Image(javax.microedition.lcdui.Image src)
	{
		if (src == null)
		{
			throw new IllegalArgumentException("src can not be null");
		}
		this.src = src;
	}

	private Image()
	{
	}

	/**
	 * Created on first use and reused, so clip and colour persist between callers.
	 */
	public Graphics getGraphics()
	{
		if (_graphics == null)
		{
			_graphics = new Graphics(getWidth(), getHeight());
			_graphics._g = src.getGraphics();
		}
		return _graphics;
	}

	public int getWidth()
	{
		return src.getWidth();
	}

	public int getHeight()
	{
		return src.getHeight();
	}

}
