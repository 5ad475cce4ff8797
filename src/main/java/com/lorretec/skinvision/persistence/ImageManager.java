package com.lorretec.skinvision.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.lorretec.skinvision.webservice.BitmapDownloaderProps;
import com.lorretec.skinvision.webservice.ImageDownloaderTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Manages image operations such as download images, cache images and save metadata(Exif) to the images.
 * Uses Sanselan Api to edit Exif metadata. {@link http://sanselan.sourceforge.net/}
 *
 *
 */

public class ImageManager {
	
	private static ImageManager instance = null;
	private Context context = null;
	
	private ImageManager (Context context) {
		this.context = context;
	}
	/**
	 * Lazily creates one shared instance; the context passed on the first call is kept for the
	 * life of the process and later contexts are ignored. There is no synchronization, so the
	 * first call is expected on one thread.
	 */
	public static ImageManager getInstance (Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}
	/**
	 * Clears the image cache.
	 */
	public void clearImageCache(){
		// Deletes every file in the app's private files directory, not only images written by this
		// class.
		final String FILES[] = context.fileList();
		for (String file : FILES)
			context.deleteFile(file);
	}
	/**
	 * Saves the image to local cache with given name.
	 * @param image
	 * @param imageName
	 * @return
	 */
	public Boolean saveImageToCache(Bitmap image, String imageName){
		FileOutputStream imageToFile = null;
	  	// A null bitmap writes nothing but still reports true.
	  	if (image != null) {
    		try {
    			// Private mode, so an existing file with the same name is overwritten.
    			imageToFile = context.openFileOutput(imageName,
                        Context.MODE_PRIVATE);
    			// PNG is lossless and ignores the quality value of 100.
    			image.compress(Bitmap.CompressFormat.PNG, 100, imageToFile);
    			imageToFile.close();
	  		} catch (IOException e) {
	  			return false;
	  		}
  		}
	  	return true;
	}
	/**
	 * Deletes given file from local cache.
	 * @param imageName
	 * @return
	 */
	public Boolean deleteImageFromCache(String imageName){
		return context.deleteFile(imageName);
	}
	/**
	 * Loads image from local cache.
	 * @param imageName
	 * @return
	 */
    public Bitmap loadImageFromCache(String imageName){
    	FileInputStream imageFromFile = null;
    	Bitmap image = null;
  		try {
  			imageFromFile = context.openFileInput(imageName);
  			// Returns null when the file exists but cannot be decoded, the same as when it is
  			// missing.
  			image = BitmapFactory.decodeStream(imageFromFile);
  			imageFromFile.close();
  		} catch (IOException e) {
  			return null;
  		}
  		return image;
    }
    /**
     * Downloads image from given URL if it does not exist in the local cache.
     * @param url URL to download the image.
     * @param cached Not used.
     * @param handler Handler that receives the image.
     */
    public void downloadImage(String url, Boolean cached, Handler handler) {
		Bitmap image = null;
		String imageFileName = url.substring(url.lastIndexOf('/') + 1,
				url.length());
		if (imageFileName.indexOf("?") != -1)
			imageFileName = imageFileName.substring(0, imageFileName.indexOf("?"));
		// On a cache hit the bitmap is posted straight to the handler; on a miss the download task
		// is handed the same handler to deliver its result.
		image = loadImageFromCache(imageFileName);
		if (image == null) {
			ImageDownloaderTask imgDl = new ImageDownloaderTask(handler);
			// A width and height of 0 request the image at its full size.
			BitmapDownloaderProps dlProps = new BitmapDownloaderProps(url, 0, 0, true);
			imgDl.execute(dlProps);
		} else {
			Message msg  = new Message();
			msg.obj = image;
			handler.sendMessage(msg);
		}
	}
    /**
     * Downloads image in given height and width from given URL if it does not exist in the local cache.
     * @param url URL to download the image.
     * @param reqWidth required width of the image
     * @param reqHeight required height of the image
     * @param cached Not used.
     * @param handler Handler that receives the image.
     */
    public void downloadImage(String url, int reqWidth, int reqHeight, Boolean cached, Handler handler) {
		Bitmap image = null;
		String imageFileName = url.substring(url.lastIndexOf('/') + 1,
				url.length());
		// The "_thumb" suffix, as ImageDownloaderTask saves it, keeps apart the full-size entry.
		// Example: "x/p.jpg?s=1" and "x/p.jpg" both give "p.jpg_thumb".
		if (imageFileName.indexOf("?") != -1)
			imageFileName = imageFileName.substring(0, imageFileName.indexOf("?"));
		imageFileName = imageFileName + "_thumb";
		image = loadImageFromCache(imageFileName);
		if (image == null) {
			ImageDownloaderTask imgDl = new ImageDownloaderTask(handler);
			BitmapDownloaderProps dlProps = new BitmapDownloaderProps(url, reqWidth, reqHeight, true);
			imgDl.execute(dlProps);
		} else {
			Message msg  = new Message();
			msg.obj = image;
			handler.sendMessage(msg);
		}
	}
    /**
     * Gives byte array of the data which has location of "filePath".
     * @param filePath
     * @return Byte array
     * @throws IOException
     * @throws ImageReadException
     * @throws ImageWriteException
     */
    public byte[] toByteBitmapExif (String filePath) throws IOException, ImageReadException, ImageWriteException {
    	return toByteBitmapExif(filePath, getTiffOutputSet(filePath));
    }
    /**
     * Gives byte array of the data which has location of "filePath" with given Exif header information.
     * @param filePath
     * @param set Exif header information in the file.
     * @return Byte array
     * @throws IOException
     * @throws ImageReadException
     * @throws ImageWriteException
     */
    public byte[] toByteBitmapExif (String filePath, TiffOutputSet set) throws IOException, ImageReadException, ImageWriteException {
    	// Re-encodes the decoded pixels, so any metadata in the file is lost unless it is passed
    	// in through set.
    	Bitmap bmp = BitmapFactory.decodeFile(filePath);
    	if (bmp == null)
    		throw new IOException("Cannot decode " + filePath);
    	byte[] data;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // JPEG at quality 100 is needed here because the EXIF rewriter below works only on JPEG
	    // data.
	    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    data = bos.toByteArray();
	    // When set is null, the plain JPEG is returned without EXIF.
	    if (set != null) {
		    bos.flush();
		    bos.close();
	    	ByteArrayOutputStream bos_t = new ByteArrayOutputStream();
	
	        //write EXIF data to another stream
	        ExifRewriter er = new ExifRewriter();
	        // Inserts the EXIF block into the already encoded JPEG without re-encoding the pixels.
	        er.updateExifMetadataLossless(data, bos_t, set);
	        data = bos_t.toByteArray();
	    }
	    return data;
    }
    /**
     * Gives byte array of the data got from "imageSourceWithTiff" with given Exif header information. 
     * @param filePath
     * @param imageSourceWithTiff
     * @return Byte array
     * @throws IOException
     * @throws ImageReadException
     * @throws ImageWriteException
     */
    public byte[] toByteBitmapExif (String filePath, byte[] imageSourceWithTiff) throws IOException, ImageReadException, ImageWriteException {
    	// Takes the EXIF from a separate image buffer but the pixels from filePath.
    	return toByteBitmapExif(filePath, getTiffOutputSet(imageSourceWithTiff));
    }
    /**
     * Gives the tiff output set of the image which can be edited from the given path.
     * @param filepath Path of the image
     * @return {@link TiffOutputSet} Returns null if there is no metadata
     */
    public TiffOutputSet getTiffOutputSet (String filepath) {
    	TiffOutputSet set = null;
    	try {
			// Read failures are printed and turned into a null result, so callers cannot tell "no
			// EXIF" from "unreadable file".
			final IImageMetadata meta = Sanselan.getMetadata(new File(filepath));
			// Only JPEG metadata carries EXIF here; metadata of another format gives null.
			final JpegImageMetadata jpegMetadata = meta instanceof JpegImageMetadata ? (JpegImageMetadata) meta : null;
			if (jpegMetadata != null) {
				final TiffImageMetadata exif = jpegMetadata.getExif();
				if (null != exif) {
					set = exif.getOutputSet();
			    }
		    }
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}
		return set;
    }
    /**
     * Gives the tiff output set of the given image byte array.
     * @param buff Data of the image
     * @return {@link TiffOutputSet} Returns null if there is no metadata
     */
    public TiffOutputSet getTiffOutputSet (byte[] buff) {
    	TiffOutputSet set = null;
    	try {
			// Same rules as the file-based overload: errors, missing EXIF and non-JPEG metadata all
			// give null.
			final IImageMetadata meta = Sanselan.getMetadata(buff);
			final JpegImageMetadata jpegMetadata = meta instanceof JpegImageMetadata ? (JpegImageMetadata) meta : null;
			if (jpegMetadata != null) {
				final TiffImageMetadata exif = jpegMetadata.getExif();
				if (null != exif) {
					set = exif.getOutputSet();
			    }
		    }
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}
		return set;
    }
    /**
     * Gives byte array of the given bmp image data with the Exif metadata of given image data.
     * @param bmp Bitmap of the new image
     * @param imageData Data of the old image where Exif data is taken from.
     * @return Byte array of the given bmp image data.
     * @throws ImageReadException
     * @throws ImageWriteException
     * @throws IOException
     */
    public byte[] toByteBitmapExif (Bitmap bmp, byte[] imageData) throws ImageReadException, ImageWriteException, IOException {
    	// EXIF is taken from imageData while the pixels come from bmp, so an edited bitmap keeps
    	// the original image's metadata.
    	TiffOutputSet set = getTiffOutputSet(imageData);
    	byte[] data;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    data = bos.toByteArray();
	    if (set != null) {
		    bos.flush();
		    bos.close();
	    	ByteArrayOutputStream bos_t = new ByteArrayOutputStream();
	
	        //write EXIF data to another stream
	        ExifRewriter er = new ExifRewriter();
	        er.updateExifMetadataLossless(data, bos_t, set);
	        data = bos_t.toByteArray();
	    }
	    return data;
    }
}
