/*
 * Moves page images and thumbnails between a Connection and the app's external files directory,
 * then turns them back into Bitmaps. The put methods fetch bytes through the shared Connection and
 * write them as "image_" + id under images or "thumb_" + id under images/thumbs, while the ByURL
 * variants leave both fetching and writing to Connection. The get methods read those same names
 * and Base64-decode the content before BitmapFactory decodes it, so they only produce an image
 * from files holding Base64 text. When the string resource picinternal is anything but "false",
 * the readers skip the files and decode drawables from the package instead.
 */
package de.syvelin.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Base64InputStream;

import de.syvelin.crlib.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler {

	static MyApplication application;
	/**
	 * A single Connection per instance serves every fetch and every ByURL write below.
	 */
	Connection con = new Connection();
	
	/**
	 * Fetches a thumbnail and writes it to images/thumbs as "thumb_" + id, the name getThumbFromSD
	 * reads back. It returns false if the fetch fails, else true.
	 */
	public boolean putThumbToSD(Context context, int id){
		
		byte[] image = null;
		
		try{
	        // A throw here, or a null result reaching image.length below, lands in the catch and
	        // makes the method return false before any directory is touched.
	        image = con.getThumbImage(context, id);
	        
	        System.out.println("--------Thumb--------");
	        System.out.println("Imagesize: " + image.length);
	        System.out.println("Imageid: " + id);
	        
	        System.gc();
	        
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
		File directory = context.getExternalFilesDir("images/thumbs");
		
		if(!directory.exists()){
 	       directory.mkdirs();       
        }   
		
		// If the directory cannot be written nothing is stored, yet the method still returns true;
		// write errors below are only printed, so true means the fetch worked, not that the file
		// exists.
		if(directory.canWrite()){
            BufferedOutputStream bos = null;
            try {
                
            	// Bild Datei
                File file = new File(directory, "thumb_" + id);
                
                System.gc();
                
                // Bild in Datei schreiben
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(image);
                bos.flush();            
                
                System.gc();
                
                bos.close();
                
            } catch (IOException e) {
                    e.printStackTrace();
            } finally {
                try {
                    // Closes the stream when write or flush threw before the close above was
                    // reached.
                    if (bos != null) bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		
		return true;
		
	}
	
	/**
	 * Same storage steps as putThumbToSD, but the bytes come from getPageImageSplitted and go to
	 * "image_" + id under images, the name getImageFromSD reads.
	 */
	public boolean putImageToSD(Context context, int id){
		
		byte[] image = null;
		
		try{
	        image = con.getPageImageSplitted(context, id);
	        
	        if(image == null){
	        	// A null fetch becomes an ArithmeticException by dividing by zero; the catch below
	        	// prints it and divides by zero again, so every fetch failure leaves this method
	        	// as an uncaught ArithmeticException and false is never returned.
	        	int i = 7/0;
	        }
	        
	        System.out.println("--------Image--------");
	        System.out.println("Imagesize: " + image.length);
	        System.out.println("Imageid: " + id);
	        
	        System.gc();
	        
		}catch (Exception e){
			e.printStackTrace();
			int i = 7/0;
		}
		
		File directory = context.getExternalFilesDir("images");
		
		if(!directory.exists()){
 	       directory.mkdirs();
        }   

		 if(directory.canWrite()){
             BufferedOutputStream bos = null;
             try {

                 // Bild Datei
                 File file = new File(directory, "image_" + id);

                 System.gc();
                 
                 // Bild in Datei schreiben
                 bos = new BufferedOutputStream(new FileOutputStream(file));
                 bos.write(image);
                 bos.flush();
                 
                 System.gc();

                 bos.close();

             } catch (IOException e) {
                     e.printStackTrace();
             } finally {
                 try {
                     if (bos != null) bos.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
		 }
		
		// Reached only after a successful fetch; as in putThumbToSD, an unwritable directory or a
		// failed write still yields true.
		return true;
		
	}
	
	/**
	 * Fetching and writing both happen inside Connection; its result is passed straight back and
	 * any IOException reaches the caller unchanged.
	 */
	public boolean putImageToSDByURL(Context context, int id) throws IOException{
		
		return con.putPageImageToSD(context, id);
		
	}
	
	/**
	 * Thumbnail counterpart of putImageToSDByURL, with the same result and exception handling.
	 */
	public boolean putThumbToSDByURL(Context context, int id) throws IOException{
		
		return con.putThumbImageToSD(context, id);
		
	}
	
	public Bitmap getImageFromSD(Context context, int id){
		
		Bitmap bitmap = null;
		
		// Any value of picinternal other than exactly "false" selects the drawable branch below,
		// and the file is then never opened.
		if(context.getString(R.string.picinternal).equals("false")){
			File directory = context.getExternalFilesDir("images");
			
	        File f = new File(directory, "image_" + id);
	        
	        try {
	        	
	        	System.gc();
	        	
	                FileInputStream fileIs = new FileInputStream(f);
	                // Decoding happens while reading, so the file must hold Base64 text; the
	                // decoded bytes, not the file's own bytes, are what BitmapFactory receives.
	                Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);
	                ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                
	                // Neuer Buffer mit fester Größe
		             byte[] b = new byte[1024];
		             int readBytes = -1;
		             // Lesen in den Buffer, bis kein Byte mehr zu lesen ist
		             while ((readBytes = bis.read(b)) != -1) {
		                // Schreiben des Buffers in den ByteArrayOutputStream
		                bos.write(b, 0, readBytes);
		             }
	                
		             b = null;
		             
		             System.gc();
		             
	                byte[] bytes = bos.toByteArray();
	                
	                fileIs.close();
	                
	            BitmapFactory.Options opt = new BitmapFactory.Options();
	            // inPurgeable only takes effect on Android versions before Lollipop, where it lets
	            // the system drop decoded pixels under memory pressure; later versions ignore it.
	            opt.inPurgeable = true;
	            // decodeByteArray returns null when the bytes are not a supported image, so
	            // callers can get null from this path as well as from the catches below.
	            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	            
	            bytes = null;
	            
	            System.gc();

	        } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	        } catch (IOException e) {
	                    e.printStackTrace();
	        } catch (Exception e){
	        	// Every failure, a missing file included, is printed and leaves bitmap null, which
	        	// is what the caller receives.
	        	e.printStackTrace();
	        }
		}else{
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPurgeable = true;
	        // inScaled false decodes the drawable at its stored pixel size instead of scaling it
	        // to the screen density.
	        opt.inScaled = false;
	        
	        // Drawables are numbered from one while ids start at zero: with picname "p", id 0
	        // looks up "p1".
	        String ident = context.getString(R.string.picname) + (id+1);
			// getIdentifier returns 0 when the named package has no drawable of that name.
			int imageId = context.getResources().getIdentifier(ident, "drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource(context.getResources(), imageId, opt);
		}
		
		return bitmap;
		
	}
	
	/**
	 * Mirrors getImageFromSD, reading "thumb_" + id under images/thumbs with the same Base64 step
	 * and the same null on failure.
	 */
	public Bitmap getThumbFromSD(Context context, int id){
		
		Bitmap bitmap = null;
		
		if(context.getString(R.string.picinternal).equals("false")){
			
			File directory = context.getExternalFilesDir("images/thumbs");
			
	        File f = new File(directory, "thumb_" + id);
	        
	        try {
	        	
	        	System.gc();
	                
	                FileInputStream fileIs = new FileInputStream(f);
	                
	                Base64InputStream bis = new Base64InputStream(fileIs, Base64.DEFAULT);
	                ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                
	                // Neuer Buffer mit fester Größe
		             byte[] b = new byte[1024];
		             int readBytes = -1;
		             // Lesen in den Buffer, bis kein Byte mehr zu lesen ist
		             while ((readBytes = bis.read(b)) != -1) {
		                // Schreiben des Buffers in den ByteArrayOutputStream
		                bos.write(b, 0, readBytes);
		             }
		             
		             b = null;
		             
		             System.gc();
		             
	                byte[] bytes = bos.toByteArray();
	                
	                fileIs.close();
	                
	            BitmapFactory.Options opt = new BitmapFactory.Options();
	            opt.inPurgeable = true;
	            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	            
	            bytes = null;
	            
	            System.gc();

	        } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
		}else{
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPurgeable = true;
	        opt.inScaled = false;
	        
	        // Unlike the file branch, this looks up the same drawable name as getImageFromSD, so
	        // with internal pictures the thumbnail is the full page drawable.
	        String ident = context.getString(R.string.picname) + (id+1);
			int imageId = context.getResources().getIdentifier(ident, "drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource(context.getResources(), imageId, opt);
		}
        
		return bitmap;
        
	}
	
	/**
	 * Older thumbnail reader: file bytes go to BitmapFactory as they are, with no Base64 step, and
	 * the drawable branch looks up "thumb_" + picname + (id+1) and keeps density scaling.
	 */
	public Bitmap getThumbFromSDOld(Context context, int id){
		
		Bitmap bitmap = null;
		
		if(context.getString(R.string.picinternal).equals("false")){
			
			File directory = context.getExternalFilesDir("images/thumbs");
			
	        File f = new File(directory, "thumb_" + id);
	        try {
	                // The array is sized from the file length, so the whole file is held in
	                // memory; a missing file has length 0 and then fails with
	                // FileNotFoundException on open.
	                byte[] bytes = new byte[(int)f.length()];
	                FileInputStream fileIs = new FileInputStream(f);
	                fileIs.read(bytes);
	                fileIs.close();
	                
	        	BitmapFactory.Options opt = new BitmapFactory.Options();
	            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	            bytes = null;

	        } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
		}else{
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPurgeable = true;
	        
	        String ident = "thumb_" + context.getString(R.string.picname) + (id+1);
			int imageId = context.getResources().getIdentifier(ident, "drawable", context.getString(R.string.packagename));
			bitmap = BitmapFactory.decodeResource(context.getResources(), imageId, opt);
		}
        
		return bitmap;
        
	}
	
}
