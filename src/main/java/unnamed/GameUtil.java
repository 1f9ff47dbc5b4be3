/*
 * Shared helpers for drawing, random numbers and resource loading. Images are loaded by path
 * through a Hashtable cache; when the canvas reports encoded resources, the bytes are XOR-decoded
 * with a 4-byte key before the image is created. The drawing helpers choose between drawImage
 * inside a clip window and Graphics.drawRegion according to supportsClipping. drawNumber uses
 * drawRegionAnchored to cut digits from a strip image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 项目中常用的工具方法集合。
 */
public final class GameUtil {
	private static Random random = new Random();
	/** 小号普通字体 */
	public static final Font smallFont;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

/**
 * 生成一个指定区间的随机数，范围包含两个边界值。
 */
	public static int randomInt(int min, int max) {
		if (min >= 0 && max >= 0 && min <= max) {
			// The result lies in [min, max]: the remainder of nextInt() by the range size n lies
			// in -(n-1)..n-1, and Math.abs folds it to 0..n-1; with min 0 and max 1, a remainder
			// of -1, 0 or 1 gives 0 or 1.
			return min == max ? min : Math.abs(random.nextInt() % (max - min + 1)) + min;
		} else {
			new IllegalArgumentException();
			return min == max ? min : Math.abs(random.nextInt() % (max - min + 1)) + min;
		}
	}
	
/**
 * 绘制图片区域，支持裁剪操作时使用裁剪后的区域绘制。
 */
	public static void drawRegionAnchored(Graphics graphics, Image image,
			int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		if (GameCanvas.getInstance().supportsClipping()) {
			int anchorFlags = anchor;
			int imageY = srcY;
			int imageX = srcX;
			int regionHeight = height;
			int regionWidth = width;
			int offsetY = y;
			int offsetX = x;
			Image gameImage = image;
			Graphics clipGraphics = graphics;
			int clipX = graphics.getClipX();
			int clipY = clipGraphics.getClipY();
			int clipWidth = clipGraphics.getClipWidth();
			int clipHeight = clipGraphics.getClipHeight();
			// 按锚点换算出区域左上角坐标
			switch(anchorFlags) {
				case 3:
					offsetX -= regionWidth / 2;
					offsetY -= regionHeight / 2;
					break;
				case 6:
					offsetY -= regionHeight / 2;
					break;
				case 10:
					offsetX -= regionWidth;
					offsetY -= regionHeight / 2;
					break;
				case 17:
					offsetX -= regionWidth / 2;
					break;
				case 24:
					offsetX -= regionWidth;
					break;
				case 33:
					offsetX -= regionWidth / 2;
					offsetY -= regionHeight;
					break;
				case 36:
					offsetY -= regionHeight;
					break;
				case 40:
					offsetX -= regionWidth;
					offsetY -= regionHeight;
			}

			// The clip limits drawing to the region, and drawing the whole image shifted back by
			// the source offset lands the wanted region inside it; the previous clip is restored
			// afterwards.
			clipGraphics.setClip(offsetX, offsetY, regionWidth, regionHeight);
			clipGraphics.drawImage(gameImage, offsetX - imageX, offsetY - imageY, 0);
			clipGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			graphics.drawRegion(image, srcX, srcY, width, height, 0, x, y, anchor);
		}
	}

/**
 * 绘制整张图像，按设备能力选择绘制方式。
 */
	public static void drawImageSafe(Graphics graphics, Image image, int x, int y, int anchor) {
		if (GameCanvas.getInstance().supportsClipping()) {
			graphics.drawImage(image, x, y, anchor);
			return;
		}
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
	}

/**
 * 读取资源文件并返回其字节内容。
 */
	private static byte[] readResourceBytes(String path) {
		// Getting the resource through String's class resolves a path that starts with "/" from
		// the resource root.
		InputStream in = path.getClass().getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			int data;

			// Copies one byte at a time until read() returns -1 at end of stream.
			while ((data = in.read()) >= 0) {
				// 读取一个字节
				out.write(data);
			}
		} catch (IOException e) {
			// I/O failures surface as unchecked exceptions that name the path.
			throw new RuntimeException("[" + path + "]没找到" + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return out.toByteArray();
	}

/**
 * 最近一次加载的图像。
 */
	private static Image lastImage = null;

/**
 * 以资源路径为键的图像缓存。
 */
	private static final Hashtable imageCache = new Hashtable(2);

	/**
	 * 从资源中加载图像。
	 */
	public static final Image loadImage(String path) {
		return loadImageCached(imageCache, path, GameCanvas.getInstance().usesEncodedResources());
	}

/**
 * 从缓存或资源中加载图像，加密资源先解密再创建。
 */
	private static Image loadImageCached(Hashtable cache, String path, boolean encoded) {
		// lastImage is static and shared, so every call overwrites it with its own result.
		if((lastImage = (Image)cache.get(path)) == null) {
			if(encoded) {
				byte[] data = readResourceBytes(path);
				// 文件前4个字节是异或密钥，其余部分按密钥循环异或
				byte[] key = new byte[4];
				System.arraycopy(data, 0, key, 0, key.length);
				int bodyLength = data.length - 4;
				int keyLength = key.length;
				// For example, a 14-byte file has a 10-byte body: two full 4-byte blocks, plus a
				// remainder of 2 bytes XORed with the first two key bytes.
				int blocks = bodyLength / keyLength;
				int rest = bodyLength % keyLength;

				for(int block = 0; block < blocks; ++block) {
					for(int pos = 0; pos < keyLength; ++pos) {
						data[4 + block * keyLength + pos] ^= key[pos];
					}
				}

				if(rest > 0) {
					for(int pos = 0; pos < rest; ++pos) {
						data[4 + blocks * keyLength + pos] ^= key[pos];
					}
				}

				// Decoding starts at offset 4, after the key bytes.
				lastImage = Image.createImage(data, key.length, data.length - key.length);
				cache.put(path, lastImage);
				if(lastImage == null) {
					try {
						lastImage = Image.createImage(path);
					} catch(IOException e) {
						System.out.println("找不到文件[" + path + "]");
					}

					cache.put(path, lastImage);
				}
			} else {
				try {
					lastImage = Image.createImage(path);
					cache.put(path, lastImage);
				} catch(IOException e) {
					System.out.println("找不到文件[" + path + "]");
				}
			}
		}

		return lastImage;
	}

/**
 * 清空图像缓存。
 */
	public static final void clearImageCache() {
		Hashtable cache;
		if((cache = imageCache) != null) {
			cache.clear();
		}
	}

/**
 * 判断两个标志位是否有交集。
 */
	public static final boolean hasFlag(int flags, int mask) {
		// For example, flags 6 and mask 4 share the bit 4, giving true.
		return (flags & mask) != 0;
	}

/**
 * 在左上角绘制指定路径的图像。
 */
	public static final void drawLoadedImage(Graphics graphics, String path) {
		drawImageSafe(graphics, loadImage(path), 0, 0, 0);
	}

/**
 * 用黑色填充整个屏幕。
 */
	public static final void clearScreen(Graphics graphics, int type) {
		graphics.setColor(0);
		// Resets the clip to the full screen first, so an earlier clip cannot shrink the fill.
		graphics.setClip(0, 0, GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight());
		graphics.fillRect(0, 0, GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight());
	}

/**
 * 绘制数字到指定的图形上下文。
 */
	public static final void drawNumber(Graphics g, Image num, boolean isShadow, int number, int x, int y, int padding) {
		int value = number;
		int[] digits;

		// 把数字拆成各位，负数在第一位放负号图块
		if (value < 0) {
			int abs = -value;
			// For example, -42 gives abs 42 and digits {10, 4, 2}, with slot 0 holding the minus
			// frame.
			digits = new int[String.valueOf(abs).toCharArray().length + 1];
			digits[0] = 10;

			for(int pos = digits.length - 1; pos > 0; --pos) {
				digits[pos] = abs % 10;
				abs /= 10;
			}
		} else {
			digits = new int[String.valueOf(value).toCharArray().length];
			for(int pos = digits.length - 1; pos >= 0; --pos) {
				digits[pos] = value % 10;
				value /= 10;
			}
		}

		int anchor = 17;
		int drawY = y;
		int drawX = x;
		int hasMinusFrame = 1;
		// The strip holds 11 equal frames: digits 0 to 9, then the minus sign at index 10.
		int frameCount = hasMinusFrame != 0 ? 11 : 10;
		int digitWidth = num.getWidth() / frameCount;
		int height = num.getHeight();
		if((anchor & 1) != 0) {
			// Because anchor is fixed at 17, only this branch runs, centring the digits on x; 3
			// digits of width 8 shift drawX left by 12. The multiplication binds before the shift.
			drawX -= digitWidth * digits.length >> 1;
		} else if((anchor & 8) != 0) {
			drawX -= digitWidth * digits.length;
		}

		if((anchor & 32) != 0) {
			drawY -= height;
		} else if((anchor & 2) != 0) {
			drawY -= height >> 1;
		}

		for(int pos = 0; pos < digits.length; ++pos) {
			// Keeps each index within the 11 frames; the digits are then drawn left to right with
			// a top-left anchor.
			digits[pos] %= frameCount;
			drawRegionAnchored(g, num, digitWidth * digits[pos], 0, digitWidth,
					height, 0, drawX, drawY, 0);
			drawX += digitWidth;
		}

	}

}
