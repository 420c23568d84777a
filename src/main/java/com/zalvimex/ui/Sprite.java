/*
 * Cuts one source image into rectangular regions and draws animation frames, each made of one or
 * more region placements offset from the draw point. The grid constructors slice the image into
 * equal cells, one frame per cell. The byte-array constructor reads region and frame tables,
 * either in a "NIBE"-tagged extended layout or as plain 12-byte records. Every constructor fills
 * regions, frames and an identity frameSequence, which drawFrame and the bounds getters index
 * through.
 */
package com.zalvimex.ui;

import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;

/**
 * Use sprites to implement animation on canvases
 */
public class Sprite
{
    public Image sourceImage;
    
    int numberFrames;
    /**
     * Maps a sequence position to an index in frames; every constructor sets it to the identity,
     * so position i shows frame i.
     */
    int[] frameSequence;
    private int sequenceIndex;
    /**
     * Only the grid constructor sets rows and cols, so both stay 0 for sprites built from data.
     */
    int rows;
    int cols;
    
    /**
     * SpriteElement.regionid indexes regions, so several frames may draw the same region.
     */
    SpriteRegion[] regions;
    SpriteFrame[] frames;
    
    public Sprite(int columns, int rows, Image image)
    {
        // Cell size comes from integer division, so 128 px over 4 columns gives 32. A 130 px image
        // also gives 32, and the next constructor rejects it because 4 cells of 32 cover only 128.
        this(image, image.getWidth() / columns, image.getHeight() / rows);
    }
    
    public Sprite(Image image, int framewidth, int frameheight)
    {
        int imagewidth = image.getWidth();
        int imageheight = image.getHeight();
        int x, y;
        int pos;
        
        if (image == null) throw new NullPointerException();
        if (framewidth <= 0 || frameheight <= 0) throw new IllegalArgumentException();
        // A remainder shows up here: width 100 with frames of 30 gives 100/30*30 = 90, not 100, so
        // the image is rejected.
        if (imagewidth / framewidth * framewidth != imagewidth) throw new IllegalArgumentException();
        if (imageheight / frameheight * frameheight != imageheight) throw new IllegalArgumentException();
        
        sourceImage = image;
        
        numberFrames = (imagewidth / framewidth) * (imageheight / frameheight);
        sequenceIndex = 0;
        
        regions = new SpriteRegion[numberFrames];
        frames = new SpriteFrame[numberFrames];
        frameSequence = new int[numberFrames];
        
        rows = imageheight/frameheight;
        cols = imagewidth /framewidth;
        
        for (y = 0; y < rows; y++)
        {
            for (x = 0; x < cols; x++)
            {
                // Cells are numbered row by row: with 4 columns, the cell at x=2, y=1 becomes
                // frame 6, cut from pixel (64, 32).
                pos = (y * cols + x);
                
                SpriteRegion region = new SpriteRegion();
                region.x = x * framewidth;
                region.y = y * frameheight;
                region.w = framewidth;
                region.h = frameheight;
                
                // Create the Singular Sprite element of the frame
                SpriteElement singleSprite = new SpriteElement();
                // Set the regionid as the position we're at
                singleSprite.regionid = pos;
                singleSprite.origin_x = 0;
                singleSprite.origin_y = 0;
                
                SpriteFrame frame = new SpriteFrame();
                frame.elements = new SpriteElement[1];
                frame.elements[0] = singleSprite;
                
                regions[pos] = region;
                frames[pos] = frame;
                
                frameSequence[pos] = pos;
            }
        }
    }
    
    
    /**
     * Reads two bytes big-endian and sign-extends through short, so 0x01 0x00 gives 256 and 0xFF
     * 0xFE gives -2; both binary layouts read every field this way.
     */
    private int readBE(byte [] data, int offset)
    {
        return (short)(((data[offset] & 0xff) << 8) | (data[offset+1] & 0xff));
    }
    
    /**
     * Layout after the tag: a region count, then x, y, w, h per region (8 bytes); a frame count,
     * then for each frame an element count followed by regionid, origin_x, origin_y per element (6
     * bytes). One region and one two-element frame take 2+8+2+2+12 = 26 bytes.
     */
    private boolean parseExtendedBinary(byte[] data, int offset)
    {
        int pos = offset;
        // First read the number of regions
        if (pos >= data.length)
            return false;
        int numberregions = readBE(data, pos); pos+=2;
        
        // Initialize the region array
        regions = new SpriteRegion[numberregions];
        for (int i=0; i<numberregions; i++) {
            SpriteRegion region = new SpriteRegion();
            region.x = readBE(data, pos);
            region.y = readBE(data, pos+2);
            region.w = readBE(data, pos+4);
            region.h = readBE(data, pos+6);
            pos+=8;
            regions[i] = region;
        }
        
        // Read the number of frames
        numberFrames = readBE(data, pos); pos+=2;
        frames = new SpriteFrame[numberFrames];
        for (int p=0; p<numberFrames; p++) {
            // Read the number of elements in this frame
            int numberelements = readBE(data, pos); pos+=2;
            SpriteElement[] elements = new SpriteElement[numberelements];
            for (int e=0; e<numberelements; e++) {
                SpriteElement element = new SpriteElement();
                element.regionid = readBE(data, pos);
                element.origin_x = readBE(data, pos+2);
                element.origin_y = readBE(data, pos+4);
                pos+=6;
                elements[e] = element;
            }
            
            frames[p] = new SpriteFrame();
            frames[p].elements = elements;
        }
        
        return true;
    }
    
    /**
     * Each 12-byte record is one frame: region x, y, w, h, then the offset of that frame's single
     * element, and frame i always uses region i. A length after offset of 40 returns false, while
     * 36 gives 3 frames.
     */
    private boolean parseBinary(byte[] data, int offset)
    {
        int pos = offset;
        // Find out the number of frames
        if ((data.length-pos) % 12 != 0)
        {
            return false;
        }
        
        numberFrames = (data.length - pos) / 12;
        regions = new SpriteRegion[numberFrames];
        frames = new SpriteFrame[numberFrames];
        
        // Now parse each 12 byte block
        for (int i=0; i<numberFrames; i++)
        {
            // Read the data out
            SpriteRegion region = new SpriteRegion();
            region.x = readBE(data, pos);
            region.y = readBE(data, pos+2);
            region.w = readBE(data, pos+4);
            region.h = readBE(data, pos+6);
            
            SpriteElement singleSprite = new SpriteElement();
            // Set the regionid as the position we're at
            singleSprite.regionid = i;
            singleSprite.origin_x = readBE(data, pos+8);
            singleSprite.origin_y = readBE(data, pos+10);
            
            SpriteFrame frame = new SpriteFrame();
            frame.elements = new SpriteElement[1];
            frame.elements[0] = singleSprite;
            
            regions[i] = region;
            frames[i] = frame;
            
            pos+=12;
        }
        
        return true;
    }
    
    public Sprite(Image image, byte[] data)
    throws NullPointerException
    {
        if (image == null || data == null || data.length < 4)
            throw new NullPointerException("Sprite: wrong arguments");
        
        // A leading "NIBE" marks the extended format. Data the parser rejects throws here.
        String id = new String(data, 0, 4);
        boolean parsed;
        if (id.equals("NIBE"))
            parsed = parseExtendedBinary(data, 4);
        else
            parsed = parseBinary(data, 0);
        if (!parsed)
            throw new NullPointerException("Sprite: wrong data");
        
        sourceImage = image;
        sequenceIndex = 0;
        // Sized from the frames array that the parser just filled.
        frameSequence = new int[frames.length];
        for (int i=0; i<frames.length; i++)
            frameSequence[i] = i;
    }
    
    public int getFrame()
    {
        return sequenceIndex;
    }
    
    /**
     * Advance the Sprite to the next frame in the animation,
     * wrapping around to the first frame when it reaches the end
     */
    public void nextFrame()
    {
        // With 8 frames, position 7 advances to 0.
        sequenceIndex++;
        if (sequenceIndex >= frameSequence.length)
            sequenceIndex = 0;
    }
    
    /**
     * Converts a grid cell to its row-major frame number, so row 1, column 2 with 4 columns is
     * frame 6; a row or column at or past the grid size draws nothing.
     */
    public final void drawFrame(Graphics g, int x, int y, int row, int col) {
        if (row >= rows || col >= cols) return;
        drawFrame(g, x, y, row * cols + col);
    }
    
    final void drawSpriteRegion(Graphics g, SpriteRegion region, int x, int y)
    {
        g.drawRegion(sourceImage, region.x, region.y, region.w, region.h, x, y);
    }
    
    /**
     * frame is a sequence position resolved through frameSequence; the regions are drawn in
     * element order, each at (x + origin_x, y + origin_y).
     */
    public final void drawFrame(Graphics g, int x, int y, int frame)
    {
        SpriteFrame sprite = frames[frameSequence[frame]];
        
        for (int i=0; i<sprite.elements.length; i++)
        {
            SpriteElement element = sprite.elements[i];
            SpriteRegion region = regions[element.regionid];
            drawSpriteRegion(g, region, x + element.origin_x, y + element.origin_y);
        }
    }
    
    public final int getFrameWidth()
    {
        return getFrameWidth(sequenceIndex);
    }
    
    public final int getFrameHeight()
    {
        return getFrameHeight(sequenceIndex);
    }
    
    /**
     * Spans from the leftmost origin to the farthest right edge: elements at origin_x -4 with
     * width 8 and at 10 with width 6 give 16 - (-4) = 20.
     */
    public final int getFrameWidth(int frame)
    {
        return getFrameRight(frame) - getFrameX(frame);
    }
    
    public final int getFrameHeight(int frame)
    {
        return getFrameBottom(frame) - getFrameY(frame);
    }
    
    /**
     * Leftmost element offset from the draw point, not the region's place in the image; a frame
     * with no elements yields Integer.MAX_VALUE.
     */
    public int getFrameX(int frame)
    {
        SpriteFrame sprite = frames[frameSequence[frame]];
        
        int X = Integer.MAX_VALUE;
        
        for (int i=0; i<sprite.elements.length; i++) {
            SpriteElement element = sprite.elements[i];
            SpriteRegion region = regions[element.regionid];
            X = Math.min(X, element.origin_x);
        }
        
        return X;
    }
    
    public int getFrameY(int frame)
    {
        SpriteFrame sprite = frames[frameSequence[frame]];
        
        int Y = Integer.MAX_VALUE;
        
        for (int i=0; i<sprite.elements.length; i++) {
            SpriteElement element = sprite.elements[i];
            SpriteRegion region = regions[element.regionid];
            Y = Math.min(Y, element.origin_y);
        }
        
        return Y;
    }
    
    public final int getFrameRight(int frame)
    {
        SpriteFrame sprite = frames[frameSequence[frame]];
        
        int MaxX = Integer.MIN_VALUE;
        
        for (int i=0; i<sprite.elements.length; i++)
        {
            SpriteElement element = sprite.elements[i];
            SpriteRegion region = regions[element.regionid];
            MaxX = Math.max(MaxX, element.origin_x + region.w);
        }
        
        return MaxX;
    }
    
    public final int getFrameBottom(int frame)
    {
        SpriteFrame sprite = frames[frameSequence[frame]];
        
        int MaxY = Integer.MIN_VALUE;
        
        for (int i=0; i<sprite.elements.length; i++)
        {
            SpriteElement element = sprite.elements[i];
            SpriteRegion region = regions[element.regionid];
            MaxY = Math.max(MaxY, element.origin_y + region.h);
        }
        
        return MaxY;
    }
    
    
    class SpriteFrame
    {
        public SpriteElement[] elements;
    }
    
    /**
     * Places region regionid at an offset from the point passed to drawFrame; the offset can be
     * negative because readBE sign-extends.
     */
    class SpriteElement
    {
        public int regionid;
        public int origin_x = 0;
        public int origin_y = 0;
    }
    
    class SpriteRegion
    {
        public int x = 0;
        public int y = 0;
        public int w = 0;
        public int h = 0;
    }
}
