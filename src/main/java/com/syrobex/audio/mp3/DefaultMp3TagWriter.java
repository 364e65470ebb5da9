/*
 * Writes a map of description/value pairs into an MP3 file as ID3v2.3 user-defined text (TXXX)
 * frames, and wraps library failures in TagException. The main method opens a fixed file path and
 * prints the ID3v1 title and the ID3v2.3 title, TXXX entries and year to standard output.
 */
package com.syrobex.audio.mp3;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.ID3Tag;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v1.ID3V1_0Tag;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;
import org.blinkenlights.jid3.v2.TXXXTextInformationID3V2Frame;

public class DefaultMp3TagWriter implements Mp3TagWriter {

	
	/**
	 * Keys and values must be non-null Strings, and each entry becomes one TXXX frame; for example
	 * {"Author" -> ""} gives a frame with description Author and information of one space.
	 */
	public void writeTags(final File destinationFile, final Map tags) throws TagException {
		MediaFile file = new MP3File(destinationFile);
		
		ID3Tag tag = new ID3V2_3_0Tag();
		try {
			for (Iterator i = tags.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				
				String descr = (String)entry.getKey();
				String info = (String)entry.getValue();
				if (info.isEmpty()) {
					// Empty values are written as a single space.
					info = " ";
				}
				
				((ID3V2_3_0Tag)tag).addTXXXTextInformationFrame(new TXXXTextInformationID3V2Frame(descr, info));
			}
			// The tag is attached only after all frames have been added, and sync then writes it
			// to the file.
			file.setID3Tag(tag);
			file.sync();
		} catch (ID3Exception e) {
			throw new TagException("Tagging of file " + destinationFile.getAbsolutePath() + " failed.", e);
		}		
	}
	
	
	public static void main(String[] args) throws Exception {
		File mp3File = new File("/home/tester/testfile.mp3");
		MediaFile file = new MP3File(mp3File);

		ID3Tag[] tags = file.getTags();
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] instanceof ID3V1_0Tag) {
				ID3V1_0Tag tagv1 = (ID3V1_0Tag)tags[i];
				
				if (tagv1.getTitle() != null)
					System.out.println("Title = " + tagv1.getTitle());
				
			} else if (tags[i] instanceof ID3V2_3_0Tag) {
				ID3V2_3_0Tag tagv23 = (ID3V2_3_0Tag)tags[i];
				if (tagv23.getTIT2TextInformationFrame() != null)
					System.out.println("Title = " + tagv23.getTIT2TextInformationFrame().getTitle());
				
				// Each TXXX frame is printed as a description and info pair after a blank line.
				if (tagv23.getTXXXTextInformationFrames() != null) {
					TXXXTextInformationID3V2Frame[] tagv23txxx = tagv23.getTXXXTextInformationFrames();
					for (int j = 0; j < tagv23txxx.length; j++) {
						String desc = tagv23txxx[j].getDescription();
						String info = tagv23txxx[j].getInformation();
						System.out.println();
						System.out.println("Description: " + desc);
						System.out.println("Info: " + info);
					}
				}
				
				// Reading the year can fail on its own, so the error is caught and printed without
				// stopping the loop over tags.
				try {
					System.out.println("Year = " + tagv23.getYear());
				} catch (ID3Exception e) {
					System.out.println("Could get read year from tag: " + e.toString());
				}
			}
		}
	}
}
