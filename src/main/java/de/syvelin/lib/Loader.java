/*
 * Builds Book objects with their pages and panels from two sources. The Activity constructor reads
 * the book with the highest row from the database held by MyApplication, attaches its pages and
 * both panel lists, and turns stored red, green and blue channels into opaque colours; loadBooks
 * then returns that one book or an empty list. parseText reads the raw resource comicexport line
 * by line into a new Book whose id is one above the highest stored row, without storing it. scaled
 * converts a size meant for an 800-pixel-high screen to the current screen height.
 */
package de.syvelin.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;

import de.syvelin.crlib.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Loader {
	
	/**
	 * Filled only by the Activity constructor, with at most one book.
	 */
	private List<Book> bookList = new ArrayList<Book>();
	/**
	 * Stays null, so every page set up in the Activity constructor gets a null background.
	 */
	private Bitmap bg;
	private MyApplication application;
	private Context context;
	
	public Loader(Activity activity){
		
		System.gc();
		
		bg = null;
		
		context = activity;
		
		application = MyApplication.getApplication(context);
				
		// fetchMaxBookRow picks the highest stored row; when fetchBook finds nothing the list
		// stays empty.
		Book dbBook = application.getDbHelper().fetchBook(application.getDbHelper().fetchMaxBookRow());
		
		if(dbBook != null){
			dbBook.setIcon(R.drawable.icon, context);
			dbBook.setPageList(application.getDbHelper().fetchPagesFromBook(dbBook.getBookId(),
				context));
			
			for(int i=0; i<dbBook.getPageList().size(); i++){
				dbBook.getPageList().get(i).setBackground(this.bg);
				// Panels are fetched by list position i, not by the page's own id, so the page
				// order from fetchPagesFromBook decides which panels each page gets.
				dbBook.getPageList().get(i).setvPanelList(application.getDbHelper()
						.fetchVPanelsFromPage(i));
				dbBook.getPageList().get(i).sethPanelList(application.getDbHelper()
						.fetchHPanelsFromPage(i));
				
				int r, b, g;
				
				for(int j=0; j<dbBook.getPageList().get(i).getvPanelList().size(); j++){
					r = (dbBook.getPageList().get(i).getvPanelList().get(j).getColorR());
					g = (dbBook.getPageList().get(i).getvPanelList().get(j).getColorG());
					b = (dbBook.getPageList().get(i).getvPanelList().get(j).getColorB());
					// Alpha 255 makes each stored colour fully opaque; the horizontal list below
					// gets the same treatment.
					dbBook.getPageList().get(i).getvPanelList().get(j).setPanelColorPrime(255, r, g, b);
				}
				
				for(int j=0; j<dbBook.getPageList().get(i).gethPanelList().size(); j++){
					r = (dbBook.getPageList().get(i).gethPanelList().get(j).getColorR());
					g = (dbBook.getPageList().get(i).gethPanelList().get(j).getColorG());
					b = (dbBook.getPageList().get(i).gethPanelList().get(j).getColorB());
					dbBook.getPageList().get(i).gethPanelList().get(j).setPanelColorPrime(255, r, g, b);
				}
			}
			
			// Color.argb packs the channels into one int, e.g. red 255, green 128, blue 0 with
			// alpha 255 gives 0xFFFF8000.
			dbBook.setMaincolor(Color.argb(255, dbBook.getMaincolorR(),
					dbBook.getMaincolorG(), dbBook.getMaincolorB()));
			dbBook.setSubcolor(Color.argb(255, dbBook.getSubcolorR(),
					dbBook.getSubcolorG(), dbBook.getSubcolorB()));
		
			bookList.add(dbBook);
		}
	}
	
	/**
	 * Touches no database and leaves bookList empty; it is enough for parseText and scaled, which
	 * need only the context.
	 */
	public Loader(Context context) {
		
		System.gc();
		this.context = context;
		
		application = MyApplication.getApplication(context);
	
		}
	
	public List<Book> loadBooks(){
		return bookList;
	}
	
	/**
	 * Every readLine below expects a fixed field in a fixed order, so the export must follow this
	 * exact layout. Only file and I/O errors are caught, returning a partly filled Book; a short
	 * file gives null lines and a malformed number gives NumberFormatException, and both reach the
	 * caller.
	 */
	public Book parseText(){
		
		Book b = new Book();
		
		try {
			Resources r = context.getResources();
			BufferedInputStream bin = new BufferedInputStream(r.openRawResource(R.raw.comicexport));
			InputStreamReader in = new InputStreamReader(bin);
			BufferedReader reader = new BufferedReader(in);
			String line;
			
			List<Page> pageList = new ArrayList<Page>();
			
			// The database is opened only to compute the next book id and is closed at once; the
			// parsed book is not stored here.
			DbAdapter mDbHelper = new DbAdapter(context);
			mDbHelper.open();
			
			int bookId = mDbHelper.fetchMaxBookRow()+1;
			
			mDbHelper.close();
			
			b.setBookId(bookId);
			
			line = reader.readLine();
			// The first line carries the page count, e.g. "Pages 12" gives 12.
			int pages = Integer.parseInt(line.replace("Pages ", ""));
			
			line = reader.readLine();
			
			// A "VersionEditor " line means two more header lines follow before Author; without
			// it, this second line is already the Author line.
			if(line.contains("VersionEditor ")){
				reader.readLine();
				reader.readLine();
				line = reader.readLine();
				line = line.replace("Author ", "");
				b.setAuthor(line);
			}else{
				line = line.replace("Author ", "");
				b.setAuthor(line);
			}
			
			line = reader.readLine();
			// replace removes the label wherever it occurs, not only at the start: "Coloring
			// Coloring x" becomes "x".
			line = line.replace("Coloring ", "");
			b.setColoring(line);
			
			line = reader.readLine();
			line = line.replace("Description ", "");
			b.setDescription(line);
			
			line = reader.readLine();
			line = line.replace("Drawings ", "");
			b.setDrawings(line);
			
			line = reader.readLine();
			line = line.replace("Inking ", "");
			b.setInking(line);
			
			line = reader.readLine();
			line = line.replace("Publisher ", "");
			b.setPublisher(line);
			
			line = reader.readLine();
			line = line.replace("Series ", "");
			b.setSeries(line);
			
			line = reader.readLine();
			line = line.replace("Textadaption ", "");
			b.setTextadaption(line);
			
			line = reader.readLine();
			line = line.replace("Title ", "");
			b.setTitle(line);
			
			line = reader.readLine();
			line = line.replace("Translator ", "");
			b.setTranslator(line);
			
			line = reader.readLine();
			line = line.replace("Genre ", "");
			b.setGenre(line);
			
			line = reader.readLine();
			line = line.replace("Maincolor java.awt.Color","");
			// Colours arrive as java.awt.Color text: "Maincolor java.awt.Color[r=12,g=34,b=56]"
			// leaves "[r=12,g=34,b=56]"; r runs from after "r=" to one before "g=", dropping the
			// comma, giving 12, g gives 34, and b runs up to "]" giving 56.
			int maincolorr = Integer.parseInt(line.substring(line.indexOf("r=") + 2, line.indexOf("g=") - 1));
			b.setMaincolorR(maincolorr);
			int maincolorg = Integer.parseInt(line.substring(line.indexOf("g=") + 2, line.indexOf("b=") - 1));
			b.setMaincolorG(maincolorg);
			int maincolorb = Integer.parseInt(line.substring(line.indexOf("b=") + 2, line.indexOf("]")));
			b.setMaincolorB(maincolorb);
			
			line = reader.readLine();
			line = line.replace("Subcolor java.awt.Color","");
			int subcolorr = Integer.parseInt(line.substring(line.indexOf("r=") + 2, line.indexOf("g=") - 1));
			b.setSubcolorR(subcolorr);
			int subcolorg = Integer.parseInt(line.substring(line.indexOf("g=") + 2, line.indexOf("b=") - 1));
			b.setSubcolorG(subcolorg);
			int subcolorb = Integer.parseInt(line.substring(line.indexOf("b=") + 2, line.indexOf("]")));
			b.setSubcolorB(subcolorb);
			
			line = reader.readLine();
			line = line.replace("Direction ","");
			// parseBoolean yields true only for "true" in any letter case; every other text gives
			// false.
			boolean direction = Boolean.parseBoolean(line);
			b.setDirection(direction);
			
			for(int i=0; i<pages; i++){
				
				Page page = new Page(context);
				
				List<PanelRect> vPanelList = new ArrayList<PanelRect>();
				List<PanelRect> hPanelList = new ArrayList<PanelRect>();
				
				line = reader.readLine();
				// For "Page 12 Panels 5" the first space is at 4 and the next space from index 6
				// is at 7, giving "12"; for "Page 3 Panels 5" the space at 6 itself ends the
				// number, giving "3".
				int pageId = Integer.parseInt(line.substring((line.indexOf(" ",0)+1),line.indexOf(" ",6)));
				
				// Removing "Page 12 Panels " leaves the panel count, 5 in the example.
				int panels = Integer.parseInt(line.replace("Page " + pageId + " Panels ",""));
				
				page.setBookId(bookId);
				// The page gets the export number plus one, while each panel below keeps the raw
				// number through setPageId(pageId).
				page.setPageId(pageId+1);
				
				line = reader.readLine();
				
				// Keeps the file name after the last backslash, drops the extension, then
				// lowercases it and swaps dashes for underscores: C:\x\My-Page.PNG becomes
				// my_page.
				line = line.substring((line.lastIndexOf("\\")+1));
				
				line = line.substring(0, line.lastIndexOf("."));
				page.setPath(line.replace("-", "_").toLowerCase());
				
				line = reader.readLine();
				line = line.replace("Title ","");
				
				page.setTitle(line);
				
				line = reader.readLine();
				line = line.replace("Color java.awt.Color","");
				// Same r=, g=, b= slicing as the book colours above.
				int colorr = Integer.parseInt(line.substring(line.indexOf("r=") + 2, line.indexOf("g=") - 1));
				page.setColorR(colorr);
				int colorg = Integer.parseInt(line.substring(line.indexOf("g=") + 2, line.indexOf("b=") - 1));
				page.setColorG(colorg);
				int colorb = Integer.parseInt(line.substring(line.indexOf("b=") + 2, line.indexOf("]")));
				page.setColorB(colorb);
				
				line = reader.readLine();
				line = line.replace("Free ","");
				boolean free = Boolean.parseBoolean(line);
				page.setFree(free);
				
				for(int j=0; j<panels; j++){
					
					PanelRect panel = new PanelRect();
					
					line = reader.readLine();
					
					panel.setPageId(pageId);
					
					// Panel lines are space-separated tokens: token 1 is the panel id, stored plus
					// one, token 3 the colour text with no spaces inside, tokens 4 to 7 and 8 to
					// 11 two sets of bounds, and token 13 the polygon point count when present.
					int spacepos = line.indexOf(" ", 1); //1
					panel.setPanelId(Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1))) + 1);
					
					spacepos = line.indexOf(" ", 1); //1
					spacepos = line.indexOf(" ", spacepos+1); //2
					spacepos = line.indexOf(" ", spacepos+1); //3
					
					String panelColor = line.substring(spacepos+1, line.indexOf(" ", spacepos+1));
					
					int colorpr = Integer.parseInt(panelColor.substring(panelColor.indexOf("r=") + 2, panelColor.indexOf("g=") - 1));
					panel.setColorR(colorpr);
					int colorpg = Integer.parseInt(panelColor.substring(panelColor.indexOf("g=") + 2, panelColor.indexOf("b=") - 1));
					panel.setColorG(colorpg);
					int colorpb = Integer.parseInt(panelColor.substring(panelColor.indexOf("b=") + 2, panelColor.indexOf("]")));
					panel.setColorB(colorpb);
					
					spacepos = line.indexOf(" ", spacepos+1);
					int landleft = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int landtop = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int landright = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int landbottom = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					// The first set of bounds goes to setPanel here; the second set is passed to
					// setPanel again below, and only that second set builds the fallback rectangle
					// corners.
					panel.setPanel(landleft, landtop, landright, landbottom);
				
					int left = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int top = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int right = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					spacepos = line.indexOf(" ", spacepos+1);
					int bottom;
					// When bottom is the last token there is no following space, so the text after
					// the last space is parsed instead.
					if(line.indexOf(" ", spacepos+1)!=-1){
						bottom = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
					}else{
						bottom = Integer.parseInt(line.substring(line.lastIndexOf(" ")+1));
					}
					// skip one token after bottom; the polygon point count follows
					spacepos = line.indexOf(" ", line.indexOf(" ", spacepos+1)+1);
					
					panel.setPanel(left, top, right, bottom);
					
					// "Polygon" anywhere in the line selects this branch; otherwise the outline is
					// the panel's rectangle.
					if(line.contains("Polygon")){
						
						int polycount = Integer.parseInt(line.substring(spacepos+1, line.indexOf(" ", spacepos+1)));
						spacepos = line.indexOf("[", spacepos+1);
						
						// xList is the text inside the first bracket pair after the count; yList
						// runs from the next "[" to two characters before the last "Sound", e.g.
						// "[30, 40] Sound" gives "30, 40".
						String xList = line.substring(spacepos+1, line.indexOf("]", spacepos+1));
						
						String yList = line.substring(line.indexOf("[", spacepos+1)+1, line.lastIndexOf("Sound")-2);
						
						ArrayList<Point> points = new ArrayList<Point>();
						
						for(int k=0; k<polycount; k++){
							int pointx, pointy;
							
							// Each pass reads the number before the first comma, or the whole
							// remaining text for the last point; "10, 20, 30" yields 10, then 20,
							// then 30.
							if(xList.contains(",")){
								pointx = Integer.parseInt(xList.substring(0, xList.indexOf(",")));
							}else{
								pointx = Integer.parseInt(xList.substring(0, xList.length()));
							}
							
							if(yList.contains(",")){
								pointy = Integer.parseInt(yList.substring(0, yList.indexOf(",")));
							}else{
								pointy = Integer.parseInt(yList.substring(0, yList.length()));
							}
							
							// Both lists drop their leading number and the ", " after it, but only
							// xList decides, so the y list needs as many entries; once no comma is
							// left, further passes repeat the last point.
							if(xList.contains(",")){
								xList = xList.substring(xList.indexOf(",")+2, xList.length());
								yList = yList.substring(yList.indexOf(",")+2, yList.length());
							}
							
							Point p = new Point(pointx, pointy);
							points.add(p);
						}
						
						panel.setPolygon(points);
						
					}else{
						
						ArrayList<Point> points = new ArrayList<Point>();
						
						// Corners are added top-left, top-right, bottom-right, bottom-left,
						// walking the rectangle in order.
						for(int k=0; k<4; k++){
							Point p = new Point();
							
							switch(k){
							case 0:
								p.x = left;
								p.y = top;
								break;
							case 1:
								p.x = right;
								p.y = top;
								break;
							case 2:
								p.x = right;
								p.y = bottom;
								break;
							case 3:
								p.x = left;
								p.y = bottom;
								break;
							default:
								p.x = 0;
								p.y = 0;
								break;
							}
							
							points.add(p);
							
						}
						
						panel.setPolygon(points);
						
					}
					
					// The same PanelRect object goes into both lists, so a change made through one
					// list shows in the other.
					vPanelList.add(panel);
					hPanelList.add(panel);
				}
				
				page.setvPanelList(vPanelList);
				page.sethPanelList(hPanelList);
				
				pageList.add(page);
			}
			
			reader.close();
			b.setPageList(pageList);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// After a caught error, b carries only the fields set before it and its page list stays
		// unset.
		return b;
	}
	
	/**
	 * Scales in proportion to the current screen height with 800 pixels as the reference and
	 * truncates toward zero: on a 1280-pixel-high screen, scaled(40) is 40 * 1280 / 800 = 64.
	 */
	public int scaled(int dip){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float h = metrics.heightPixels;
		
		int px = (int) (dip * h / 800);
		
		return px;
	}

}
