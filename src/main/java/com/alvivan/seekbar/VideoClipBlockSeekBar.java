/*
 * Draws a clip seek bar as rows of thumbnail tiles grouped into blocks, each block spanning the
 * part of the width between a node's startRatio and endRatio. draw paints the background, then
 * each block's outline and tiles, then the optional live-cover overlay, and finally the superclass
 * content on top. The background is skipped when nodes came from setBlockNodes. Nodes arrive
 * either all at once through setBlockNodes, which also redraws each outline over its tiles, or one
 * image at a time through addImageToNodes. Tile width and count live in fields that getMaxSize
 * overwrites and the first draw fills in when still 0.
 */
package com.alvivan.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.alvivan.seekbar.task.model.BlockNode;

import java.util.ArrayList;
import java.util.List;

public class VideoClipBlockSeekBar extends ClipSeekBar {

	private Drawable tileDrawable;
	/**
	 * Blocks in drawing order; setBlockNodes may replace this with a caller's list or with null,
	 * and null draws one whole-width span.
	 */
	private List<BlockNode> nodes = new ArrayList<BlockNode>();
	/**
	 * Whole tiles that fit; while 0 it is taken from the width of whichever block is drawn first,
	 * then only getMaxSize changes it.
	 */
	private int maxCount;
	private int blockWidth;
	private Drawable seekBackground;
	/**
	 * True only after setBlockNodes: the background is skipped and outlines are drawn a second
	 * time over the tiles. addImageToNodes sets it back to false.
	 */
	private boolean hasBlockNodes = false;
	private boolean liveCoverEnabled = false;
	/**
	 * Only left and right are read; setupLiveCover must run before live cover is enabled, since
	 * drawProgressShadow reads it without a null check.
	 */
	private Rect liveCoverRect = null;
	private Paint paint = new Paint();
	private int paintColor = Color.WHITE;

	public VideoClipBlockSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(paintColor);
	}

	private void drawTrank(Canvas canvas) {
		if (seekBackground != null) {
			seekBackground.setBounds(0, 0, getWidth(), getHeight());
			seekBackground.draw(canvas);
		}
	}

	/**
	 * 画block的边框
	 * 
	 * @param canvas
	 * @param startX
	 *            block起始位置
	 * @param endX
	 *            block结束位置
	 */
	private void drawBlockOutline(Canvas canvas, int startX, int endX) {
		// The colour is reset on each call because drawProgressShadow leaves the shared paint red.
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.f);
		// Insetting by 1 pixel keeps the 2-pixel stroke, centred on the edge, inside the block.
		canvas.drawRect(new Rect(startX + 1, 1, endX - 1, getHeight() - 1),
				paint);
	}

	private void drawBlocks(Canvas canvas, List<BlockNode> nodes) {
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				BlockNode node = nodes.get(i);
				int startX = (int) (node.startRatio * getWidth());
				int endX = (int) (node.endRatio * getWidth());
				drawImageTiles(canvas, node.images, startX, endX);
				// drawImageTiles already drew this outline under the tiles; drawing it again puts
				// it on top.
				if (hasBlockNodes) {
					drawBlockOutline(canvas, startX, endX);
				}
			}
		} else {
			drawImageTiles(canvas, null, 0, getWidth());
		}
	}

	private void drawImageTiles(Canvas canvas, List<Drawable> imgs,
			int startOffset, int endOffset) {
		int fillWidth = endOffset - startOffset;
		drawBlockOutline(canvas, startOffset, endOffset);
		// Integer division comes first, so a 100-pixel height gives 11 * 16 = 176.
		if (blockWidth == 0) {
			blockWidth = (getHeight() / 9) * 16;
		}
		// Under 9 pixels high there is no tile width to draw with.
		if (blockWidth == 0) {
			return;
		}
		if (maxCount == 0) {
			maxCount = fillWidth / blockWidth;
		}
		if (imgs != null && imgs.size() > 0) {
			int size = imgs.size();
			for (int i = 0; i < size; i++) {
				tileDrawable = imgs.get(i);
				// The right edge is limited by the view width only, not by endOffset.
				int right = (i + 1) * blockWidth + startOffset;
				if (right > getWidth()) {
					right = getWidth();
				}
				tileDrawable.setBounds(blockWidth * i + startOffset + 1, 0,
						right, getHeight());
				tileDrawable.draw(canvas);
			}
			// 最后一帧填充剩余空白
			while (tileDrawable.getBounds().right - startOffset < fillWidth) {
				tileDrawable.setBounds(tileDrawable.getBounds().right + 1, 0,
						tileDrawable.getBounds().right + blockWidth,
						getHeight());
				tileDrawable.draw(canvas);
			}
		} else {
			if (seekBackground != null) {
				seekBackground.setBounds(0, 0, getWidth(), getHeight());
				seekBackground.draw(canvas);
			} else {
				tileDrawable = new ColorDrawable(Color.WHITE);
				for (int i = 0; i < maxCount + 1; i++) {
					int right = (i + 1) * blockWidth + startOffset;
					if (right > getWidth()) {
						right = getWidth();
					}
					tileDrawable.setBounds(blockWidth * i + startOffset + 1, 0,
							right, getHeight());
					tileDrawable.draw(canvas);
				}
			}
		}
	}

	public void addImageToNodes(int nodeIndex, Drawable d, float startRatio,
			float endRatio) {
		hasBlockNodes = false;
		if (nodes == null) {
			nodes = new ArrayList<BlockNode>();
		}
		// A node is created only when nodeIndex equals the list size: with 2 nodes, index 2
		// appends one with these ratios, index 1 adds to the existing node and ignores the ratios,
		// and index 4 drops the image.
		int diff = nodeIndex - nodes.size();
		if (diff == 0) {
			BlockNode node = new BlockNode();
			node.images = new ArrayList<Drawable>();
			node.startRatio = startRatio;
			node.endRatio = endRatio;
			nodes.add(node);
		}
		if (nodes != null && nodes.size() > nodeIndex) {
			nodes.get(nodeIndex).images.add(d);
			invalidate();
		}
	}

	public void addNodes(BlockNode node) {
		if (node != null) {
			if (nodes == null) {
				nodes = new ArrayList<BlockNode>();
			}
			nodes.add(node);
			invalidate();
		}
	}

	public void setBlockNodes(List<BlockNode> nodes) {
		// Stored as given, so later changes to the caller's list show on the next draw.
		hasBlockNodes = true;
		this.nodes = nodes;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!hasBlockNodes) {
			drawTrank(canvas);
		}
		drawBlocks(canvas, nodes);
		if (liveCoverEnabled) {
			drawProgressShadow(canvas);
		}
		super.draw(canvas);
	}

	/**
	 * Derives a 16:9 tile from the view height, e.g. 1080 x 90 gives 160-pixel tiles and 6 of
	 * them; before layout or under 9 pixels high it returns 0 and leaves the cached values alone.
	 */
	public int getMaxSize() {
		if (getWidth() == 0 || getHeight() < 9)
			return 0;
		blockWidth = (getHeight() / 9) * 16;
		maxCount = getWidth() / blockWidth;
		return maxCount;
	}

	public int getMaxSize(int videoWidth, int videoHeight) {
		if (videoWidth > 0 && videoHeight > 0) {
			float r = (float) videoWidth / (float) videoHeight;
			// Tile width follows the video's aspect ratio: 1280 x 720 at a 90-pixel height gives
			// 160.
			int itemWidth = (int) (r * getHeight());
			if (itemWidth == 0) {
				return 0;
			}
			maxCount = getWidth() / itemWidth;
			blockWidth = itemWidth;
			return maxCount;
		}
		return 0;
	}

	public void setSeekBackground(Drawable d) {
		seekBackground = d;
	}

	public int getModel() {
		return model;
	}

	@Override
	public void setSeekBarWidth(int widht) {
		super.setSeekBarWidth(widht);
	}

	@Override
	public void setSeekBar(Drawable drawable) {
		// Acts only in model 4 with a button present; otherwise the drawable is ignored and the
		// superclass is not called.
		if (model == 4 && seekBarButton != null) {
			seekBarButton.setBackground(drawable);
		}
	}

	@Override
	public void setShadow(Drawable drawable) {
		super.setShadow(drawable);
	}

	@Override
	public void setTrankBar(Drawable drawable) {
		super.setTrankBar(drawable);
	}

	public void positionAt(int nodeIndex) {
		if (nodes != null && nodeIndex >= 0 && nodeIndex < nodes.size()) {
			BlockNode node = nodes.get(nodeIndex);
			updateProgress(node.startRatio);
		}
	}

	public void enableLiveCover(boolean flag) {
		liveCoverEnabled = flag;
	}

	public void setupLiveCover(float startRatio) {
		// right starts at 0, so until updateLiveCover runs the width is negative and only the edge
		// lines are drawn; top and bottom are never read.
		liveCoverRect = new Rect((int) (getWidth() * startRatio), getTop(), 0,
				getBottom());
	}

	public void updateLiveCover(float progressRatio) {
		if (liveCoverRect != null) {
			liveCoverRect.right = (int) (getWidth() * progressRatio);
			invalidate();
		}
	}

	/**
	 * 画实时封面区域的边框和随机高度的竖线
	 * 
	 * @param canvas
	 */
	private void drawProgressShadow(Canvas canvas) {
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5.f);
		paint.setStyle(Paint.Style.STROKE);
		int rectWidth = liveCoverRect.right - liveCoverRect.left;
		int startX = liveCoverRect.left;
		int endX = liveCoverRect.right;
		canvas.drawLine(startX, 0, startX, getHeight(), paint);
		canvas.drawLine(endX, 0, endX, getHeight(), paint);
		canvas.drawLine(startX, 1, endX, 1, paint);
		canvas.drawLine(startX, getHeight() - 1, endX, getHeight() - 1, paint);
		int interval = 3;
		// Bars get new random heights on every draw, one every 3 pixels, centred vertically:
		// height 90 and a random 40 give a bar from 25 to 65.
		for (int i = 0; i < rectWidth; i += interval) {
			int height = (int) (Math.random() * getHeight());
			int startY = (getHeight() - height) / 2;
			int endY = height + startY;
			int x = startX + i;
			canvas.drawLine(x, startY, x, endY, paint);
			if (x > endX) {
				break;
			}
		}
	}
}
