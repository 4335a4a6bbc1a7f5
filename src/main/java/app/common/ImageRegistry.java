/*
 * Loads image files once into named SWT Image fields and hands them out by name, index or key
 * label for the rest of the UI. Each file is looked up first in a folder under the working
 * directory and then as a classpath resource, and it is always stretched to the size the caller
 * asks for. loadImages fills the cache and must run before the getters, which otherwise return
 * null. Within it, blank.png is loaded before the drawn letter and symbol keys, because those keys
 * are painted on top of it. The keyboard-key methods build a fresh labelled image on every call
 * instead of caching, and they take their font from the shared font registry, as drawKeyLabel
 * does.
 */
package app.common;

import app.editor.DbUtil;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

/**
 * Instance state is the cached images, while the Display and the mountain loader are static, so
 * loadMountainImage works without an instance.
 */
public class ImageRegistry {
	/**
	 * Construction leaves every image field null; nothing is loaded until loadImages runs.
	 */
	public ImageRegistry() {
		new Vector<>();
	}

	/**
	 * Image folder resolved against the working directory when the instance is created, with
	 * slashes turned into the platform separator. A working directory of /work gives /work/image/,
	 * and the trailing separator lets file names be appended directly.
	 */
	private String imageDir = (new StringBuilder(java.lang.String.valueOf(java.lang.System
			.getProperty("user.dir")))).append("/image/".replace("/", File.separator))
			.toString();
	/**
	 * Built the same way for the brand folder, which only loadBrandImage reads.
	 */
	private String brandDir = (new StringBuilder(java.lang.String.valueOf(java.lang.System
			.getProperty("user.dir")))).append("/brand/".replace("/", File.separator))
			.toString();
	/**
	 * Index 0 holds 'a' (or 'A') and index 25 holds 'z' (or 'Z'); these are drawn rather than
	 * loaded from files.
	 */
	private Image lowerAlphabetImages[] = new Image[26];
	private Image upperAlphabetImages[] = new Image[26];
	private Image lowerIcon;
	private Image upperIcon;
	private Image blankImage;
	private Image blank0Image;
	private Image separatorImage;
	private Image plusImage;
	private Image minusImage;
	private Image dotSymbolImage;
	private Image colonImage;
	private Image atImage;
	private Image underscoreImage;
	private Image keyboardImage;
	private Image keyboardSmallImage;
	private Image signatureImage;
	private Image iconImage;
	private Image browserImage;
	private Image gradeImage;
	private Image mailImage;
	private Image smsLargeImage;
	private Image smsImage;
	private Image tableImage;
	private Image selectImage;
	private Image deselectImage;
	private Image fingerprintImage;
	private Image punchImage;
	private Image punchOutImage;
	private Image returnImage;
	private Image topImage;
	private Image eagleImage;
	private Image questionImage;
	private Image phoneImage;
	private Image transferImage;
	private Image einvImage;
	private Image clearImage;
	private Image recalImage;
	private Image mountainImage;
	private Image fastImage;
	private Image dotIcon;
	private Image advance1Image;
	private Image advance2Image;
	private Image redImage;
	private Image greenImage;
	private Image yellowImage;
	private Image blueImage;
	private Image golfImage;
	private Image handImage;
	private Image handRightImage;
	private Image emailImage;
	private Image saveImage;
	private Image noSaveImage;
	private Image rowInsertImage;
	private Image rowDeleteImage;
	private Image save24Image;
	private Image fontImage;
	private Image printerImage;
	private Image fcopyImage;
	private Image delete16Image;
	private Image edit16Image;
	private Image delete24Image;
	private Image edit24Image;
	private Image printer24Image;
	private Image calendarImage;
	private Image cancelYnImage;
	private Image printerDetailImage;
	private Image reflushImage;
	private Image refreshImage;
	private Image reloadImage;
	private Image plusButtonImage;
	private Image searchImage;
	private Image pclImage;
	private Image dataImage;
	private Image customerImage;
	private Image copyImage;
	private Image pageUpImage;
	private Image pageDownImage;
	private Image pageTopImage;
	private Image pageBottomImage;
	private Image quitImage;
	private Image rangeImage;
	private Image updateImage;
	private Image oilImage;
	private Image locateImage;
	private Image baseballImage;
	private Image baseketballImage;
	private Image magicballImage;
	private Image helpImage;
	private Image wtableImage;
	private Image balanceImage;
	private Image excelImage;
	private Image pdfImage;
	private Image wordImage;
	private Image correctionImage;
	private Image newyearImage;
	private Image chartImage;
	private Image chart60Image;
	private Image moneyImage;
	private Image barcodeImage;
	private Image tireImage;
	private Image timeImage;
	private Image assembleImage;
	private Image invoiceImage;
	/**
	 * Slot i holds button{i}.png, at 32x32 in buttonImages and at 20x20 in smallButtonImages, both
	 * read from the same file.
	 */
	private Image buttonImages[] = new Image[20];
	private Image smallButtonImages[] = new Image[20];
	private Image pGreenImage;
	private Image pRedImage;
	private Image wGreenImage;
	private Image wRedImage;
	private Image arrowImage;
	private Image carMakeImage;
	private Image lockImage;
	private Image unlockImage;
	private Image michelinxImage;
	private Image logoImage;
	private Image facebookImage;
	private Image googlemapImage;
	private Image googleImage;
	private Image yahooImage;
	private Image groupImage;
	private Image categoryImage;
	private Image jpgIcon;
	private Image originImage;
	private Image careImage;
	private Image starImage;
	private Image mXImage;
	private Image mOkImage;
	private Image markImage;
	private Image qtyImage;
	private Image priceImage;
	private Image amtImage;
	private Image carRepairImage;
	private Image repair60Image;
	private Image homeImage;
	private Image stopImage;
	private Image goImage;
	private Image productImage;
	private Image gameImage;
	private Image fixImage;
	private Image bulletinsImage;
	private Image callImage;
	private Image pfmImage;
	private Image pfm1Image;
	private Image pfm2Image;
	private Image touchImage;
	private Image hourImage;
	private Image treeImage;
	private Image stoneImage;
	/**
	 * Slot i holds i.png at 50x50, so indexes 10 and 11 come from 10.png and 11.png.
	 */
	private Image digitImages[] = new Image[12];
	/**
	 * Static and taken when the class is loaded, so it is the default Display of the thread that
	 * first touches this class; every Image created here belongs to it.
	 */
	private static Display display = Display.getDefault();
	/**
	 * Captured when the instance is created; loadImages sizes its backgrounds from the first entry
	 * only.
	 */
	private Monitor monitors[] = Display.getDefault().getMonitors();
	private Image keyboardIcon;
	private Image modifyImage;
	private Image arrowUpImage;
	private Image arrowDownImage;
	private Image choiceImage;
	private Image sliImage;
	private Image purchImage;
	private Image purchEImage;

	/**
	 * Fills every cached field. Calling it again creates a new set of images and overwrites the
	 * fields. Any loadImage result can be null when the file is found in neither place, and the
	 * matching getter then returns that null.
	 */
	public final void loadImages() {
		// Background size is a fraction of the first monitor, truncated by the int casts: a
		// 1920x1080 monitor gives 1497x939. scaledTo stretches to exactly these numbers, so the
		// picture's aspect ratio is not kept.
		int desiredWidth = (int) ((float) monitors[0].getBounds().width * 0.78F);
		int desiredHeight = (int) ((float) monitors[0].getBounds().height * 0.87F);
		mountainImage = loadImage("mountain.jpg", desiredWidth, desiredHeight);
		// These two loads keep no reference to the images they return.
		loadImage("mountain1.jpg", desiredWidth, desiredHeight);
		loadImage("mountain2.jpg", desiredWidth, desiredHeight);
		// Full size of the first monitor, for example 1920x1080.
		treeImage = loadImage("tree.jpg", monitors[0].getBounds().width, monitors[0].getBounds().height);
		stoneImage = loadImage("stone.jpg", monitors[0].getBounds().width, monitors[0].getBounds().height);
		// Both arrays use the bound of buttonImages (20), so button0.png through button19.png are
		// each read twice, once per size.
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = loadImage((new StringBuilder("button")).append(i).append((".png"))
					.toString(), 32, 32);
			smallButtonImages[i] = loadImage((new StringBuilder("button")).append(i).append((".png"))
					.toString(), 20, 20);
		}

		// The bound of 12 covers the files 0.png through 11.png.
		for (int i = 0; i < digitImages.length; i++)
			digitImages[i] = loadImage((new StringBuilder()).append(i).append((".png")).toString(),
					50, 50);

		// Must come before the drawKeyLabel calls below, which paint each letter onto this image;
		// if this is null, those labels come out null.
		blankImage = loadImage("blank.png", 60, 60);
		// 97 + i walks 'a' to 'z'; for example, i = 2 draws "c".
		for (int i = 0; i < lowerAlphabetImages.length; i++)
			lowerAlphabetImages[i] = drawKeyLabel((new StringBuilder()).append((char) (97 + i))
					.toString());

		// 65 + i walks 'A' to 'Z'.
		for (int i = 0; i < upperAlphabetImages.length; i++)
			upperAlphabetImages[i] = drawKeyLabel((new StringBuilder()).append((char) (65 + i))
					.toString());

		upperIcon = loadImage("AB1.png", 60, 60);
		lowerIcon = loadImage("ab0.png", 60, 60);
		// An alias of the same Image object, not a copy, so disposing one disposes both.
		blank0Image = blankImage;
		// The symbol keys share the 60x60 blank background and black text of the letter keys;
		// getImageByName exposes them as Blank1 to Blank7.
		separatorImage = drawKeyLabel("/");
		plusImage = drawKeyLabel("+");
		minusImage = drawKeyLabel("-");
		dotSymbolImage = drawKeyLabel(".");
		colonImage = drawKeyLabel(":");
		atImage = drawKeyLabel("@");
		underscoreImage = drawKeyLabel("_");
		keyboardImage = loadImage("keyboard.png", 50, 38);
		// Same file as the line above at a smaller size, held as a separate Image.
		keyboardSmallImage = loadImage("keyboard.png", 32, 24);
		topImage = loadImage("top.jpg", 24, 24);
		eagleImage = loadImage("eagle.png", 38, 60);
		questionImage = loadImage("question.png", 38, 60);
		tableImage = loadImage("table.png", 38, 60);
		phoneImage = loadImage("phone.png", 60, 60);
		transferImage = loadImage("transfer.png", 60, 60);
		careImage = loadImage("care.png", 24, 24);
		pfmImage = loadImage("pfm.png", 60, 60);
		pfm1Image = loadImage("pfm1.png", 60, 60);
		pfm2Image = loadImage("pfm2.png", 60, 60);
		touchImage = loadImage("touch.png", 60, 60);
		dotIcon = loadImage("dot.png", 60, 60);
		advance1Image = loadImage("advance1.png", 60, 60);
		advance2Image = loadImage("advance2.png", 60, 60);
		einvImage = loadImage("eInv.png", 24, 24);
		redImage = loadImage("red.png", 24, 24);
		greenImage = loadImage("green.png", 24, 24);
		yellowImage = loadImage("yellow.png", 24, 24);
		blueImage = loadImage("blue.png", 20, 20);
		golfImage = loadImage("golf.png", 24, 24);
		handImage = loadImage("hand.png", 24, 24);
		handRightImage = loadImage("hand_right.png", 24, 24);
		// sms.jpg is kept at two sizes: getImageByName maps "Sms" to the 300x630 one and "Sms24"
		// to the 24x24 one.
		smsLargeImage = loadImage("sms.jpg", 300, 630);
		smsImage = loadImage("sms.jpg", 24, 24);
		mailImage = loadImage("mail.jpg", 300, 630);
		gradeImage = loadImage("grade.jpg", 56, 24);
		browserImage = loadImage("browser.png", 128, 128);
		wtableImage = loadImage("wtable.png", 24, 24);
		balanceImage = loadImage("balance.png", 24, 24);
		excelImage = loadImage("excel.png", 24, 24);
		pdfImage = loadImage("pdf.png", 24, 24);
		wordImage = loadImage("word.png", 24, 24);
		fastImage = loadImage("fast.png", 24, 24);
		recalImage = loadImage("recal.png", 24, 24);
		clearImage = loadImage("clear.png", 24, 24);
		selectImage = loadImage("select.png", 20, 20);
		deselectImage = loadImage("deselect.png", 20, 20);
		baseballImage = loadImage("baseball.png", 24, 24);
		baseketballImage = loadImage("baseketball.png", 24, 24);
		magicballImage = loadImage("magicball.png", 24, 24);
		helpImage = loadImage("help.png", 24, 24);
		returnImage = loadImage("return.png", 20, 20);
		saveImage = loadImage("save.png", 20, 20);
		noSaveImage = loadImage("nosave.png", 20, 20);
		rowInsertImage = loadImage("row_insert.png", 20, 20);
		rowDeleteImage = loadImage("row_delete.png", 20, 20);
		markImage = loadImage("mark.png", 20, 20);
		save24Image = loadImage("save.png", 24, 24);
		printerImage = loadImage("printer.png", 20, 20);
		printer24Image = loadImage("printer.png", 24, 24);
		emailImage = loadImage("email.png", 20, 20);
		fontImage = loadImage("font.png", 20, 20);
		fcopyImage = loadImage("fcopy.png", 20, 20);
		reflushImage = loadImage("reflush.png", 24, 24);
		refreshImage = loadImage("refresh.png", 24, 24);
		reloadImage = loadImage("reload.png", 24, 24);
		plusButtonImage = loadImage("plus.png", 24, 24);
		pageUpImage = loadImage("page_up.png", 24, 24);
		pageDownImage = loadImage("page_down.png", 24, 24);
		pageTopImage = loadImage("page_top.png", 24, 24);
		pageBottomImage = loadImage("page_bott.png", 24, 24);
		quitImage = loadImage("quit.png", 24, 24);
		rangeImage = loadImage("range.png", 20, 20);
		updateImage = loadImage("update.png", 24, 24);
		plusButtonImage = loadImage("plus.png", 24, 24);
		oilImage = loadImage("oil.png", 24, 24);
		searchImage = loadImage("search.png", 24, 24);
		dataImage = loadImage("data.png", 24, 24);
		customerImage = loadImage("customer.png", 60, 60);
		copyImage = loadImage("copy.png", 24, 24);
		invoiceImage = loadImage("invoice.png", 24, 24);
		locateImage = loadImage("locate.png", 24, 24);
		cancelYnImage = loadImage("cancel_yn.png", 50, 24);
		carRepairImage = loadImage("car-repair.png", 120, 120);
		repair60Image = loadImage("repair.png", 60, 60);
		delete16Image = loadImage("delete.png", 16, 16);
		edit16Image = loadImage("edit.png", 16, 16);
		delete24Image = loadImage("delete.png", 24, 24);
		edit24Image = loadImage("edit.png", 24, 24);
		printerDetailImage = loadImage("printer_detl.png", 24, 24);
		calendarImage = loadImage("calendar.gif", 16, 16);
		arrowImage = loadImage("arrow.png", 16, 16);
		pGreenImage = loadImage("P_green.png", 24, 24);
		wGreenImage = loadImage("W_green.png", 24, 24);
		pRedImage = loadImage("P_red.png", 24, 24);
		wRedImage = loadImage("W_red.png", 24, 24);
		correctionImage = loadImage("correction.png", 24, 24);
		newyearImage = loadImage("newyear.png", 24, 24);
		chartImage = loadImage("chart.png", 24, 24);
		chart60Image = loadImage("chart.png", 60, 60);
		moneyImage = loadImage("money.png", 24, 24);
		barcodeImage = loadImage("barcode.png", 24, 24);
		tireImage = loadImage("tire.png", 60, 60);
		timeImage = loadImage("time.png", 32, 32);
		assembleImage = loadImage("assemble.jpg", 32, 20);
		carMakeImage = loadImage("car_make.png", 24, 24);
		lockImage = loadImage("lock.png", 24, 24);
		unlockImage = loadImage("unlock.png", 24, 24);
		michelinxImage = loadImage("michelinx.jpg", 60, 60);
		logoImage = loadImage("logo.gif", 81, 50);
		facebookImage = loadImage("facebook.png", 60, 60);
		bulletinsImage = loadImage("bulletins.jpg", 60, 60);
		fingerprintImage = loadImage("fingerprint.jpg", 60, 60);
		punchImage = loadImage("punch.png", 60, 60);
		punchOutImage = loadImage("punch_out.jpg", 60, 60);
		googlemapImage = loadImage("googlemap.png", 60, 60);
		googleImage = loadImage("google.png", 60, 60);
		yahooImage = loadImage("yahoo.png", 60, 60);
		groupImage = loadImage("group.png", 24, 24);
		categoryImage = loadImage("category.png", 24, 24);
		jpgIcon = loadImage("jpg.png", 24, 24);
		originImage = loadImage("origin.png", 24, 24);
		homeImage = loadImage("home.png", 24, 24);
		stopImage = loadImage("stop.png", 24, 24);
		goImage = loadImage("go.png", 24, 24);
		productImage = loadImage("product.png", 24, 24);
		gameImage = loadImage("game.png", 24, 24);
		fixImage = loadImage("fix.png", 24, 24);
		hourImage = loadImage("hour.png", 100, 100);
		pclImage = loadImage("pcl.png", 60, 60);
		callImage = loadImage("call.png", 20, 20);
		starImage = loadImage("star.png", 20, 20);
		mXImage = loadImage("m_x.png", 16, 16);
		mOkImage = loadImage("m_ok.png", 16, 16);
		qtyImage = loadImage("qty.png", 24, 16);
		priceImage = loadImage("price.png", 24, 16);
		amtImage = loadImage("amt.png", 24, 16);
		signatureImage = loadImage("signature.png", 60, 60);
		modifyImage = loadImage("modify.png", 24, 24);
		arrowDownImage = loadImage("arrow_down.png", 24, 24);
		arrowUpImage = loadImage("arrow_up.png", 24, 24);
		keyboardIcon = loadImage("keyboard_icon.png", 32, 24);

		choiceImage = loadImage("choice.png", 28, 28);
		// These last three use fixed pixel sizes that do not depend on the monitor.
		sliImage = loadImage("sli.png", 94, 49);
		purchImage = loadImage("purch.png", 699, 306);

		purchEImage = loadImage("purch_e.png", 816, 308);
	}

	/**
	 * Returns a new Image scaled to width x height, or null. The working-directory image folder is
	 * checked before the bundled resource, so a file of the same name placed there replaces the
	 * packaged image without rebuilding. The registry keeps no reference to the returned image
	 * beyond whatever field the caller stores it in.
	 */
	public final Image loadImage(String name, int width, int height) {
		if ((new File((new StringBuilder(java.lang.String.valueOf(imageDir))).append(name)
				.toString())).exists()) {
			// The file is decoded at its own size first, and then its ImageData is stretched; the
			// returned Image is a separate object from this intermediate one.
			Image tempImage = new Image(display, (new StringBuilder(java.lang.String.valueOf(imageDir)))
					.append(name).toString());
			return new Image(display, tempImage.getImageData().scaledTo(width, height));
		}
		InputStream file;
		// Resource paths always use forward slashes, and the leading slash makes the lookup start
		// at the classpath root rather than at this class's package.
		if ((file = app.common.ImageRegistry.class.getResourceAsStream((new StringBuilder("/image/"))
				.append(name).toString())) != null) {
			// The data is fully decoded before the stream is closed, so a failed close is ignored.
			ImageData tempImageData = new ImageData(file);
			try {
				file.close();
			} catch (Exception exception) {
			}
			return new Image(display, tempImageData.scaledTo(width, height));
		}
		// Reached only when the resource lookup returned null: the close on the null stream
		// throws, the catch swallows it, and the method returns null.
		try {
			file.close();
		} catch (Exception exception1) {
		}
		return null;
	}

	/**
	 * Same two-step lookup as loadImage, but against the brand folder first and then the brand
	 * subfolder of the bundled images.
	 */
	final Image loadBrandImage(String name, int width, int height) {
		if ((new File((new StringBuilder(java.lang.String.valueOf(brandDir))).append(name)
				.toString())).exists()) {
			Image tempImage = new Image(display, (new StringBuilder(java.lang.String.valueOf(brandDir)))
					.append(name).toString());
			return new Image(display, tempImage.getImageData().scaledTo(width, height));
		}
		InputStream file;
		if ((file = app.common.ImageRegistry.class
				.getResourceAsStream((new StringBuilder("/image/brand/")).append(name).toString())) != null) {
			ImageData tempImageData = new ImageData(file);
			try {
				file.close();
			} catch (Exception exception) {
			}
			return new Image(display, tempImageData.scaledTo(width, height));
		}
		try {
			file.close();
		} catch (Exception exception1) {
		}
		return null;
	}

	/**
	 * Static variant that reads mountain.jpg from the bundled resources only, skipping the
	 * working-directory folder, so a local copy of that file has no effect here. Each call decodes
	 * and scales the file again.
	 */
	public static Image loadMountainImage(int width, int height) {
		InputStream file;
		if ((file = app.common.ImageRegistry.class
				.getResourceAsStream((new StringBuilder("/image/")).append("mountain.jpg").toString())) != null) {
			ImageData tempImageData = new ImageData(file);
			try {
				file.close();
			} catch (Exception exception) {
			}
			return new Image(display, tempImageData.scaledTo(width, height));
		}
		try {
			file.close();
		} catch (Exception exception1) {
		}
		return null;
	}

	/**
	 * Only the upper bound is checked: 0 to 11 return the cached image (which may be null), 12 or
	 * more return null, and a negative index reaches the array access unchecked.
	 */
	public final Image getDigitImage(int index) {
		if (index < digitImages.length)
			return digitImages[index];
		else
			return null;
	}

	/**
	 * upcaseable 0 selects lowercase and any other value selects uppercase. For example, (2, 1)
	 * returns the drawn "C", and an index of 26 or more returns null in either case.
	 */
	public final Image getAlphabetImage(int index, int upcaseable) {
		if (upcaseable == 0) {
			if (index < lowerAlphabetImages.length)
				return lowerAlphabetImages[index];
		} else if (index < upperAlphabetImages.length)
			return upperAlphabetImages[index];
		return null;
	}

	/**
	 * Paints the text in black onto a new 60x60 image over blankImage. The text starts at the
	 * fixed point (22, 7) and is not centred, so longer strings run toward the right edge. Any
	 * exception, such as the one from a null blankImage, is printed and makes the result null.
	 */
	private Image drawKeyLabel(String name) {
		Image tempImage;
		label1: {
			try {
				GC g;
				// This local Display shadows the static field; both come from Display.getDefault.
				Display display = Display.getDefault();
				Image keyImage = new Image(display, 60, 60);
				(g = new GC(keyImage)).drawImage(blankImage, 0, 0);
				g.setFont(DatabaseManager.fontRegistry.getFont(16));
				g.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				// The last argument draws the text with a transparent background, leaving
				// blankImage visible around the glyphs.
				g.drawText(name, 22, 7, true);
				// Disposing the GC frees only the drawing context; the painted keyImage stays
				// valid and is returned.
				g.dispose();
				tempImage = keyImage;
			} catch (Exception exception) {
				System.err.println(((Object) (exception)));
				tempImage = null;
				break label1;
			}
		}
		return tempImage;
	}

	/**
	 * Names are matched exactly and case-sensitively from top to bottom, and the first hit wins;
	 * unknown names return null, and a null name throws. Several keys differ only in case or
	 * suffix, for example "Lock" and "unLock", or "Save" (20x20) and "Save24".
	 */
	public final Image getImageByName(String name) {
		if (name.equals("Red"))
			return redImage;
		if (name.equals("Green"))
			return greenImage;
		if (name.equals("Yellow"))
			return yellowImage;
		if (name.equals("Blue"))
			return blueImage;
		if (name.equals("Golf"))
			return golfImage;
		if (name.equals("Hand"))
			return handImage;
		if (name.equals("Hand_right"))
			return handRightImage;
		if (name.equals("Mountain"))
			return mountainImage;
		if (name.equals("Email"))
			return emailImage;
		if (name.equals("Save"))
			return saveImage;
		if (name.equals("Nosave"))
			return noSaveImage;
		if (name.equals("Row_insert"))
			return rowInsertImage;
		if (name.equals("Row_delete"))
			return rowDeleteImage;
		if (name.equals("Mark"))
			return markImage;
		if (name.equals("Save24"))
			return save24Image;
		if (name.equals("Font"))
			return fontImage;
		if (name.equals("Printer"))
			return printerImage;
		if (name.equals("Printer24"))
			return printer24Image;
		if (name.equals("Printer_detl"))
			return printerDetailImage;
		if (name.equals("Fcopy"))
			return fcopyImage;
		// "Delete" and "Edit" map to the 16x16 variants; the 24x24 ones need the 24 suffix.
		if (name.equals("Delete"))
			return delete16Image;
		if (name.equals("Edit"))
			return edit16Image;
		if (name.equals("Delete24"))
			return delete24Image;
		if (name.equals("Edit24"))
			return edit24Image;
		if (name.equals("Calendar"))
			return calendarImage;
		if (name.equals("Reflush"))
			return reflushImage;
		if (name.equals("Refresh"))
			return refreshImage;
		if (name.equals("Reload"))
			return reloadImage;
		if (name.equals("Plus"))
			return plusButtonImage;
		if (name.equals("Search"))
			return searchImage;
		if (name.equals("Pcl"))
			return pclImage;
		if (name.equals("Data"))
			return dataImage;
		if (name.equals("Customer"))
			return customerImage;
		if (name.equals("Copy"))
			return copyImage;
		if (name.equals("Page_up"))
			return pageUpImage;
		if (name.equals("Page_down"))
			return pageDownImage;
		if (name.equals("Page_top"))
			return pageTopImage;
		if (name.equals("Page_bott"))
			return pageBottomImage;
		if (name.equals("Quit"))
			return quitImage;
		if (name.equals("Range"))
			return rangeImage;
		if (name.equals("Update"))
			return updateImage;
		if (name.equals("Oil"))
			return oilImage;
		if (name.equals("Invoice"))
			return invoiceImage;
		if (name.equals("Einv"))
			return einvImage;
		if (name.equals("Arrow"))
			return arrowImage;
		if (name.equals("Locate"))
			return locateImage;
		if (name.equals("Cancel_yn"))
			return cancelYnImage;
		if (name.equals("Top"))
			return topImage;
		if (name.equals("Eagle"))
			return eagleImage;
		if (name.equals("Question"))
			return questionImage;
		if (name.equals("Phone"))
			return phoneImage;
		if (name.equals("Select"))
			return selectImage;
		if (name.equals("Deselect"))
			return deselectImage;
		if (name.equals("Return"))
			return returnImage;
		if (name.equals("Table"))
			return tableImage;
		if (name.equals("Sms"))
			return smsLargeImage;
		if (name.equals("Sms24"))
			return smsImage;
		if (name.equals("Mail"))
			return mailImage;
		if (name.equals("Grade"))
			return gradeImage;
		if (name.equals("Browser"))
			return browserImage;
		if (name.equals("Clear"))
			return clearImage;
		if (name.equals("Recal"))
			return recalImage;
		// This name and "poker_center" below return null, the same result as an unknown name.
		if (name.equals("Igas"))
			return null;
		if (name.equals("P_green"))
			return pGreenImage;
		if (name.equals("W_green"))
			return wGreenImage;
		if (name.equals("P_red"))
			return pRedImage;
		if (name.equals("W_red"))
			return wRedImage;
		if (name.equals("Baseball"))
			return baseballImage;
		if (name.equals("Baseketball"))
			return baseketballImage;
		if (name.equals("Magicball"))
			return magicballImage;
		if (name.equals("Help"))
			return helpImage;
		if (name.equals("Wtable"))
			return wtableImage;
		if (name.equals("Balance"))
			return balanceImage;
		if (name.equals("Excel"))
			return excelImage;
		if (name.equals("Pdf"))
			return pdfImage;
		if (name.equals("Word"))
			return wordImage;
		if (name.equals("Fast"))
			return fastImage;
		if (name.equals("Correction"))
			return correctionImage;
		if (name.equals("Newyear"))
			return newyearImage;
		if (name.equals("Chart"))
			return chartImage;
		if (name.equals("Chart60x60"))
			return chart60Image;
		if (name.equals("Money"))
			return moneyImage;
		if (name.equals("Barcode"))
			return barcodeImage;
		if (name.equals("Tire"))
			return tireImage;
		if (name.equals("Time"))
			return timeImage;
		if (name.equals("Assemble"))
			return assembleImage;
		if (name.equals("poker_center"))
			return null;
		if (name.equals("Car_make"))
			return carMakeImage;
		if (name.equals("Lock"))
			return lockImage;
		if (name.equals("unLock"))
			return unlockImage;
		if (name.equals("Michelinx"))
			return michelinxImage;
		if (name.equals("Logo"))
			return logoImage;
		if (name.equals("Facebook"))
			return facebookImage;
		if (name.equals("Bulletins"))
			return bulletinsImage;
		if (name.equals("Googlemap"))
			return googlemapImage;
		if (name.equals("Google"))
			return googleImage;
		if (name.equals("Yahoo"))
			return yahooImage;
		if (name.equals("Group"))
			return groupImage;
		if (name.equals("Category"))
			return categoryImage;
		if (name.equals("Jpg"))
			return jpgIcon;
		if (name.equals("Origin"))
			return originImage;
		if (name.equals("Home"))
			return homeImage;
		if (name.equals("Stop"))
			return stopImage;
		if (name.equals("Go"))
			return goImage;
		if (name.equals("Product"))
			return productImage;
		if (name.equals("Game"))
			return gameImage;
		if (name.equals("Fix"))
			return fixImage;
		if (name.equals("Hour"))
			return hourImage;
		if (name.equals("Upper"))
			return upperIcon;
		if (name.equals("Lower"))
			return lowerIcon;
		if (name.equals("Blank"))
			return blankImage;
		// "Blank0" is an alias of "Blank". "Blank1" to "Blank7" return the drawn symbol keys /, +,
		// -, ., :, @ and _, in that order.
		if (name.equals("Blank0"))
			return blank0Image;
		if (name.equals("Blank1"))
			return separatorImage;
		if (name.equals("Blank2"))
			return plusImage;
		if (name.equals("Blank3"))
			return minusImage;
		if (name.equals("Blank4"))
			return dotSymbolImage;
		if (name.equals("Blank5"))
			return colonImage;
		if (name.equals("Blank6"))
			return atImage;
		if (name.equals("Blank7"))
			return underscoreImage;
		if (name.equals("Keyboard"))
			return keyboardImage;
		if (name.equals("Keyboard32x24"))
			return keyboardSmallImage;
		// A prefix match, unlike the others: any name starting with "Tree", for example "Tree3",
		// returns the same full-screen image, and the same holds for "Stone" below.
		if (name.startsWith("Tree"))
			return treeImage;
		if (name.startsWith("Stone"))
			return stoneImage;
		if (name.equals("Call"))
			return callImage;
		if (name.equals("Care"))
			return careImage;
		if (name.equals("Star"))
			return starImage;
		if (name.equals("M_x"))
			return mXImage;
		if (name.equals("M_ok"))
			return mOkImage;
		if (name.equals("Qty"))
			return qtyImage;
		if (name.equals("Price"))
			return priceImage;
		if (name.equals("Amt"))
			return amtImage;
		if (name.equals("Repair"))
			return carRepairImage;
		if (name.equals("Repair60x60"))
			return repair60Image;
		if (name.equals("Fingerprint"))
			return fingerprintImage;
		if (name.equals("Punch"))
			return punchImage;
		if (name.equals("Punch_out"))
			return punchOutImage;
		if (name.equals("Signature"))
			return signatureImage;
		if (name.equals("Transfer"))
			return transferImage;
		if (name.equals("Pfm"))
			return pfmImage;
		if (name.equals("Pfm1"))
			return pfm1Image;
		if (name.equals("Pfm2"))
			return pfm2Image;
		if (name.equals("Touch"))
			return touchImage;
		if (name.equals("Dot"))
			return dotIcon;
		if (name.equals("Advance1"))
			return advance1Image;
		if (name.equals("Advance2"))
			return advance2Image;
		// The last names are spelled in lowercase, so "Modify" or "Choice" with a capital letter
		// do not match.
		if (name.equals("keyboard_icon"))
			return keyboardIcon;
		if (name.equals("modify"))
			return modifyImage;
		if (name.equals("arrow_up"))
			return arrowUpImage;
		if (name.equals("arrow_down"))
			return arrowDownImage;
		if (name.equals("choice"))
			return choiceImage;

		if (name.equals("sli"))
			return sliImage;

		if (name.equals("purch"))
			return purchImage;
		if (name.equals("purch_e"))
			return purchEImage;
		return null;
	}

	/**
	 * Returns the 32x32 variants only; index 20 and above gives null, and negative indexes are not
	 * range-checked.
	 */
	public final Image getButtonImage(int index) {
		if (index < buttonImages.length)
			return buttonImages[index];
		else
			return null;
	}

	/**
	 * Builds a new labelled key image on every call by loading a key background and drawing the
	 * text on it. Nothing is cached, so each call allocates a fresh Image that the registry does
	 * not track. Special names are matched first, then the "word" prefix, and any other name falls
	 * through to a plain key. A missing background file makes new GC throw, and the catch turns
	 * that into null.
	 */
	public final Image getKeyboardKeyImage(String name) {
		// extra horizontal text offset on Linux
		int scalty = 0;
		// The 3-pixel shift is added only to the x position of the named special keys; "00", word
		// keys and the plain default are drawn at fixed x positions.
		if (DbUtil.getOsName().contains("linux")) {
			scalty = scalty + 3;

		}
		Image tempImage;
		label0: {
			try {
				GC g;
				if (name.equals("Backspace")) {
					// Backspace uses its own artwork and gets no text; the GC is opened and
					// disposed without drawing.
					tempImage = loadImage("key_backspace.png", 90, 70);
					(g = new GC(tempImage)).dispose();
					break label0;
				}
				if (name.equals("CapsLock")) {
					// Two lines of size-14 text, at y 5 and y 30, fit both words into the 70-pixel
					// height.
					tempImage = loadImage("key.png", 90, 70);
					g = new GC(tempImage);
					g.setFont(DatabaseManager.fontRegistry.getFont(14));
					// White text is drawn on key.png; every key except the word keys uses this
					// colour.
					g.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.drawText("Caps", scalty + 15, 5, true);
					g.drawText("Lock", scalty + 15, 30, true);
					g.dispose();
					g.dispose();
					break label0;
				}
				if (name.equals("Clear")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 10, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("Enter")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 10, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("space")) {
					// A wider 183x70 key, with the text moved to x 60 (63 on Linux).
					tempImage = loadImage("key.png", 183, 70);
					(g = new GC(tempImage)).setFont(DatabaseManager.fontRegistry.getFont(16));
					g.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.drawText(name, scalty + 60, 16, true);
					g.dispose();
					break label0;
				}
				// The escaped labels in this branch and the next three share the 20-pixel x
				// offset; the branch after them uses 4 instead.
				if (name.equals("\u6CE8\u97F3")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 20, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("\u82F1\u6578")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 20, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("\u95DC\u9589")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 20, 20, true);
					g.dispose();
					break label0;
				}
				// Two different labels share one branch and one layout.
				if (name.equals("\u5148\u751F") || name.equals("\u5C0F\u59D0")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 20, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("\u767E\u5BB6\u59D3")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 4, 20, true);
					g.dispose();
					break label0;
				}
				// Unlike the named keys above, this one gets no Linux shift; its text sits at (28,
				// 16).
				if (name.equals("00")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage)).setFont(DatabaseManager.fontRegistry.getFont(16));
					g.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.drawText(name, 28, 16, true);
					g.dispose();
					break label0;
				}
				if (name.equals("hand_right")) {
					// Loads hand_right.png at key size with no text; this is a different image
					// from the cached 24x24 "Hand_right".
					tempImage = loadImage("hand_right.png", 90, 70);
					(g = new GC(tempImage)).dispose();
					break label0;
				}
				// Word keys: "WORD".length() is 4, so the first four characters are stripped, and
				// "word" + "abc" draws "abc" in black on grid.png. The prefix test is
				// case-sensitive, so "WORDabc" falls through to the default key.
				if (name.startsWith("word")) {
					String wordName = name.substring("WORD".length());
					tempImage = loadImage("grid.png", 90, 70);
					(g = new GC(tempImage)).setFont(DatabaseManager.fontRegistry.getFont(16));
					g.setForeground(new Color(display, new RGB(0, 0, 0)));
					g.drawText(wordName, 36, 16, true);
					g.dispose();
					break label0;
				}
				// Default case: any other name is drawn unchanged in white at (36, 16) on a 90x70
				// key, for example "A" or "7".
				tempImage = loadImage("key.png", 90, 70);
				(g = new GC(tempImage)).setFont(DatabaseManager.fontRegistry.getFont(16));
				g.setForeground(new Color(display, new RGB(255, 255, 255)));
				g.drawText(name, 36, 16, true);
				g.dispose();
			} catch (Exception exception) {
				// Any failure, including a null background from loadImage, makes the method return
				// null.
				tempImage = null;
			}
		}
		return tempImage;
	}

	/**
	 * Built the same way as getKeyboardKeyImage for a smaller set of names. Backspace, Clear, one
	 * escaped label and Enter get their own layout. Every other name, including "space",
	 * "CapsLock" and "00", becomes a plain 90x70 key with its text at x 33 instead of 36.
	 */
	public final Image getCompactKeyImage(String name) {
		int scalty = 0;
		// Here the Linux shift applies only to Clear, the escaped label and Enter.
		if (DbUtil.getOsName().contains("linux")) {
			scalty += 3;
		}
		Image tempImage;
		label0: {
			try {
				GC g;
				if (name.equals("Backspace")) {
					tempImage = loadImage("key_backspace.png", 90, 70);
					(g = new GC(tempImage)).dispose();
					break label0;
				}
				if (name.equals("Clear")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 10, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("\u95DC\u9589")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 20, 20, true);
					g.dispose();
					break label0;
				}
				if (name.equals("Enter")) {
					tempImage = loadImage("key.png", 90, 70);
					(g = new GC(tempImage))
							.setForeground(new Color(display, new RGB(255, 255, 255)));
					g.setFont(DatabaseManager.fontRegistry.getFont(16));
					g.drawText(name, scalty + 10, 20, true);
					g.dispose();
					break label0;
				}
				// "word" names get no special handling here, so "wordabc" is drawn as written.
				tempImage = loadImage("key.png", 90, 70);
				(g = new GC(tempImage)).setFont(DatabaseManager.fontRegistry.getFont(16));
				g.setForeground(new Color(display, new RGB(255, 255, 255)));
				g.drawText(name, 33, 16, true);
				g.dispose();
			} catch (Exception exception) {
				tempImage = null;
			}
		}
		return tempImage;
	}
}
