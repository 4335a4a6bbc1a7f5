package app.common;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.DPFPTemplate;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.verification.DPFPVerification;
import com.digitalpersona.onetouch.verification.DPFPVerificationResult;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

import app.editor.DbUtil;

/**
 * State shared with FingerprintReaderThread, which reads and writes these fields through
 * DatabaseManager.fingerprintManager while the UI reads them.
 */
public final class FingerprintManager {

	boolean			readerReady = false;
	String			statusMessage = "";
	String			matchedId = "", matchedName = "";
	// 1 -> read fingerprint to matchedId & matchedName
	// 2 -> read fingerprint to lastSample
	int mode = 0; // off during initialization

	DPFPSample lastSample;
	String serialNumbers = "";

	/**
	 * Picks the requested FAR in matches: 1 gives 2147, 2 gives 21474, and any other value gives
	 * 214748.
	 */
	int farLevel = 1; // Low, Medium, High for querying user id binding
	
	/**
	 * Converts a reader sample to an SWT image on the default display, or throws
	 * IllegalArgumentException when the library returns no image.
	 */
	public Image toImage(DPFPSample sample)
	{
		java.awt.Image image = DPFPGlobal.getSampleConversionFactory().createImage(sample);
		// convert sample to image data
		if (image == null) throw new IllegalArgumentException("Null 'image' argument.");
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		ImageData imgSWT = null;
		// A size of -1 means the AWT image does not know its size yet, and then the pixel copy is
		// skipped.
		if (width != -1 && height != -1)
		{
			// Copying into a TYPE_INT_RGB buffer hands DbUtil.toImageData a fixed pixel layout.
			BufferedImage imgBuf = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
			Graphics gr = imgBuf.getGraphics();
			gr.drawImage(image, 0, 0, null);
			gr.dispose();
			imgSWT = DbUtil.toImageData(imgBuf);
		}
		return new Image(Display.getDefault(), imgSWT);
	}

	// identify by fingerprint sample
	public String[] identify(DPFPSample sample)
	{
		// Returns {id, name} of the first m_finger row whose template matches, or {"", ""} when no
		// row matches or the query throws.
		String id = "", name = ""; // user id and name by fingerprint
		Connection c = DatabaseManager.getSalaryConnection();
		Statement st = null;
		try
		{
			st = c.createStatement();
			// 身份證號, 姓名, 指紋
			ResultSet rs = st.executeQuery("SELECT id,name,finger1,finger2 FROM m_finger order by id");
			while (rs.next())
			{
				String id2 = rs.getString(1);
				String name2 = rs.getString(2);
				byte[] template1 = rs.getBytes(3);
				byte[] template2 = rs.getBytes(4);
				
				// compare template from fingerprint table with sample from reader
				boolean ok = false;
				// compare template1 if not null
				if (template1 != null) {
					// finger1 and finger2 hold serialized templates, and a null column is skipped.
					// finger2 is tried only when finger1 gave no match.
					DPFPTemplate template = DPFPGlobal.getTemplateFactory().createTemplate();
					template.deserialize(template1);
					if (matches(sample, template)) {
						ok = true;
					}
				}

				// compare template2 if necessary
				if (!ok && template2 != null) {
		            	DPFPTemplate template = DPFPGlobal.getTemplateFactory().createTemplate();
		            	template.deserialize(template2);
					if (matches(sample, template)) {
						ok = true;
					}
				}

				// check if match found
				if (ok) {
					id = id2;
					name = name2;
					// Rows are read in id order, so when templates repeat across rows the lowest
					// id wins.
					break;
				}
			}
			rs.close();
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		finally
		{
			try { st.close(); } catch(Exception ex) {}
		}
		return new String[] {id, name};
	}
	// verifies if the sample obtained from reader matches fingerprint template from database
	private boolean matches(DPFPSample sample, DPFPTemplate regTemplate)
	{
		// True only for a non-null template that the verifier accepts. Extraction or verification
		// errors count as no match.
		try
		{
			// A new extractor and verifier are built for every stored template compared.
			DPFPFeatureExtraction extractor = DPFPGlobal.getFeatureExtractionFactory().createFeatureExtraction();
			DPFPFeatureSet feature = extractor.createFeatureSet(sample, DPFPDataPurpose.DATA_PURPOSE_VERIFICATION);
			DPFPVerification matcher = DPFPGlobal.getVerificationFactory().createVerification();
			// requested false accept rate per level
			if (farLevel == 1)
				matcher.setFARRequested(2147);
			else if (farLevel == 2)
				matcher.setFARRequested(21474);
			else
				matcher.setFARRequested(214748);
			
			if (regTemplate != null) {
				DPFPVerificationResult result = matcher.verify(feature, regTemplate);
				if (!result.isVerified()) return false;
				return result.isVerified();
			}
		}
		catch (Exception ex)
		{
			System.err.printf("Failed to perform verification.");
		}
		return false;
	}

}
