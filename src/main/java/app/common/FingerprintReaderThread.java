/*
 * Runs an endless loop that looks for attached fingerprint readers, checks their serial numbers
 * against a list loaded from m_finger_serial, then captures one sample at a time. Results go back
 * only through fields of the shared DatabaseManager.fingerprintManager: readerReady,
 * statusMessage, lastSample, matchedId and matchedName. Other threads poll those fields. The
 * manager's mode field chooses what happens to each sample. Mode 0 drops it, mode 1 runs identify
 * against the database, and mode 2 only keeps the sample. A failure in capture or identification
 * clears readerReady, so the next pass checks the readers again.
 */
package app.common;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.DPFPTemplate;
import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.capture.DPFPCapturePriority;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.processing.DPFPImageQualityException;
import com.digitalpersona.onetouch.readers.DPFPReaderDescription;
import com.digitalpersona.onetouch.readers.DPFPReadersCollection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class FingerprintReaderThread extends Thread implements Runnable {

	public final void run()
	{
		// If either factory call below throws, the thread ends and this message stays as the last
		// status.
		DatabaseManager.fingerprintManager.statusMessage = "無安裝指紋機驅動模組";
		// The extractor and enroller are created once and reused on every pass. Each path after
		// extraction therefore clears the enroller, so features from one touch never reach the
		// next template.
		DPFPFeatureExtraction extractor = DPFPGlobal.getFeatureExtractionFactory().createFeatureExtraction();
		DPFPEnrollment enroller = DPFPGlobal.getEnrollmentFactory().createEnrollment();
		while (true)
		{
			// retrieve the list of available fingerprint reader devices
			DPFPReadersCollection readers =  DPFPGlobal.getReadersFactory().getReaders();
			// With no reader attached, the loop reports not ready and polls again every 10
			// seconds.
			if (readers == null || readers.size() == 0)
			{
				DatabaseManager.fingerprintManager.statusMessage = "無安裝指紋機";
				DatabaseManager.fingerprintManager.readerReady = false;
				try { Thread.sleep(10000); } catch (Exception ex) {}
				continue;
			}
			// check the reader serial numbers until the reader is ready
			if (DatabaseManager.fingerprintManager.readerReady == false)
			{
				// The serial list is cached in the manager and is loaded only while it is empty.
				// If the table is missing, it stays empty and no reader passes the check below.
				String serialNumbers = DatabaseManager.fingerprintManager.serialNumbers;
				if (serialNumbers.length() == 0)
				{
					// load the allowed serial numbers
					if (SqlUtil.tableExists(DatabaseManager.getSalaryConnection(), "m_finger_serial"))
					{
						DatabaseManager.fingerprintManager.serialNumbers = serialNumbers = "";
						Statement st = null;
						try
						{
							st = DatabaseManager.getSalaryConnection().createStatement();
							ResultSet rs = st.executeQuery("select * from m_finger_serial order by serial_id");
							while (rs.next())
							{
								// Serials are joined with no separator; for example, rows A1 and
								// B2 give "A1B2".
								DatabaseManager.fingerprintManager.serialNumbers = DatabaseManager.fingerprintManager.serialNumbers + rs.getString("serial_id");
							}
							rs.close();
						}
						catch(Exception ex)
						{
							System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
						}
						finally
						{
							// st is still null if createStatement threw, and the empty catch
							// absorbs the resulting exception.
							try { st.close(); } catch(Exception ex) {}
						}
						serialNumbers = DatabaseManager.fingerprintManager.serialNumbers;
					}
				}
				// to check for correct fingerprint types
				int count = 0;
				// Every attached reader must appear in the joined list, checked by substring. A
				// single unknown reader among several blocks them all.
				Iterator it1 = readers.iterator();
				while (it1.hasNext())
				{
					DPFPReaderDescription reader = ((DPFPReaderDescription) it1.next());
					if (serialNumbers.contains(reader.getSerialNumber()))
						count++;
				}
				// Once this check passes, readerReady stays true and later passes skip it until a
				// failure resets the flag.
				if (count != readers.size())
				{
					DatabaseManager.fingerprintManager.readerReady = false;
					DatabaseManager.fingerprintManager.statusMessage = "指紋機型號不正確";
					continue;
				}
			}
			// everything is OK
			DatabaseManager.fingerprintManager.readerReady = true;
			// start capturing
			try
			{
				// Blocks until a finger is read; see captureSample.
				DPFPSample sample = captureSample();
				if (sample != null)
				{
					// begin getting features from sample
					DPFPFeatureSet feature;
					try
					{
						// The features are made for enrollment because they feed the enroller. A
						// blurry image only updates the status and starts a new capture.
						feature = extractor.createFeatureSet(sample, DPFPDataPurpose.DATA_PURPOSE_ENROLLMENT);
					}
					catch (DPFPImageQualityException ex)
					{
						DatabaseManager.fingerprintManager.statusMessage = "指紋影像模糊";
						enroller.clear();
						continue;
					}
					// process depending on mode
					// mode 0: nothing to do
					if (DatabaseManager.fingerprintManager.mode == 0)
					{
						enroller.clear();
					}
					// else (identification and select only)
					else
					{
						// the same feature set is added four times to build a template
						enroller.addFeatures(feature);
						enroller.addFeatures(feature);
						enroller.addFeatures(feature);
						enroller.addFeatures(feature);
						// Adding the same feature set four times lets one touch produce a
						// template.
						DPFPTemplate template = enroller.getTemplate();
						if (template != null)
						{
							template.serialize();
							// lastSample is updated for every nonzero mode, so it is also set
							// during identification.
							DatabaseManager.fingerprintManager.lastSample = sample;
							// first case mode 1 = identification
							if (DatabaseManager.fingerprintManager.mode == 1)
							{
								// obtain identification from fingerprints and display text
								String[] userInfo = DatabaseManager.fingerprintManager.identify(sample);
								// identify returns two empty strings both when nothing matches and
								// when the query fails, so success needs a non-empty id and a
								// non-empty name.
								if (userInfo[0].length() > 0 && userInfo[1].length() > 0)
								{
									DatabaseManager.fingerprintManager.statusMessage = "指紋辨識身份已確認";
									DatabaseManager.fingerprintManager.matchedId = userInfo[0];
									DatabaseManager.fingerprintManager.matchedName = userInfo[1];
								}
								else
								{
									DatabaseManager.fingerprintManager.statusMessage = "指紋無法辨識身份";
									DatabaseManager.fingerprintManager.matchedId = "";
									DatabaseManager.fingerprintManager.matchedName = "";
									// The 2.5-second pause delays the next capture, which resets
									// the status to ready.
									Thread.sleep(2500);
								}
							}
							// mode 2: only report that the fingerprint pattern was read
							else if (DatabaseManager.fingerprintManager.mode == 2)
							{
								DatabaseManager.fingerprintManager.statusMessage = "讀取指紋紋路";
							}
						}
						enroller.clear();
					}
				}
			}
			catch (Exception e)
			{
				// clean up
				enroller.clear();
				// This catch also receives InterruptedException from take or sleep. The loop keeps
				// running and, with readerReady false, rechecks the serials.
				System.err.println("InterruptedException. " + e);
				DatabaseManager.fingerprintManager.readerReady = false;
				DatabaseManager.fingerprintManager.statusMessage = "指紋機錯誤";
			}
		}
	}

	// handles all the events that occur as part of the capture process
	private static DPFPSample captureSample() throws InterruptedException
	{
		// initialize
		LinkedBlockingQueue<DPFPSample> samples = new LinkedBlockingQueue<DPFPSample>();
		// A new capture object, queue and set of listeners are made for each sample.
		DPFPCapture capture = DPFPGlobal.getCaptureFactory().createCapture();
		capture.setPriority(DPFPCapturePriority.CAPTURE_PRIORITY_LOW);
		capture.addDataListener(new SampleListener(samples));
		capture.addReaderStatusListener(new ReaderStatusListener());
		capture.addSensorListener(new FingerSensorListener());
		// start capturing, wait for sample
		try
		{
			capture.startCapture();
			DatabaseManager.fingerprintManager.statusMessage = "指紋機已經準備好";
			// take waits until SampleListener queues a sample. Only the first one is used, because
			// finally stops the capture.
			return samples.take();
		}
		catch (RuntimeException ex)
		{
			// After this rethrow, the finally block still stops the capture, and run's catch then
			// replaces the status.
			System.err.printf("Failed to start capture. Check that reader is not used by another application.\n");
			throw ex;
		}
		finally
		{
			DatabaseManager.fingerprintManager.statusMessage = "指紋機讀取指紋結束";
			capture.stopCapture();
		}
	}

}
