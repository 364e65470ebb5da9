/*
 * Static helpers for the upgrader: a file digest as a hex string, the diff between an installed
 * and a target manifest, and the hashes of a list of entries. compareManifests matches entries by
 * hash. A target entry whose hash is new, or whose hash now has a different output path, is marked
 * for adding. Installed entries that the target no longer uses are marked for deletion, unless a
 * new file is about to be written to the same path.
 */
package com.syrobex.upgrader.client;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.upgrader.client.manifest.UpgraderManifest;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpgraderUtils
{
	public static String computeSHA(final File file) throws IOException, NoSuchAlgorithmException
	{
		// "SHA" names SHA-1, which gives a 20-byte digest, so the hex string below has 40
		// characters.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		DigestInputStream dis = null;
		try
		{
			dis = new DigestInputStream(new BufferedInputStream(new FileInputStream(file)), sha);
			final byte[] data = new byte[1024];
			// Reading the stream is what feeds the digest; the bytes themselves are thrown away.
			while (dis.read(data) != -1)
			{
				//NO OPERATION
			}
			final byte[] digest = sha.digest();
			// BigInteger(1, …) reads the digest as a positive number, and the 040 width keeps
			// leading zeros. For example, a digest starting with 0x00 still gives 40 hex digits,
			// not 38.
			return String.format("%1$040x", new BigInteger(1, digest));
		}
		finally
		{
			if (dis != null)
			{
				dis.close();
			}
		}
	}

	public static UpgraderDiff compareManifests(final UpgraderManifest installedManifest, final UpgraderManifest targetManifest)
	{
		DebugUtilities.printDebug("Upgrader is comparing installed: \n  " + installedManifest + " vs target \n  "
								  + targetManifest);
		// Maps each hash to its installed entry; if two entries share a hash, the later one wins.
		final Map installedEntries = new HashMap();
		//Entries to be installed for the listed hash.
		final List entriesToAdd = new ArrayList();
		//Individual files to wipe out.
		final List entriesToRemove = new ArrayList();
		// With no installed manifest, nothing matches, so every target entry is added.
		if (installedManifest != null)
		{
			for (Iterator it = installedManifest.getEntries().iterator(); it.hasNext();)
			{
				final UpgraderManifestEntry entry = (UpgraderManifestEntry)it.next();
				installedEntries.put(entry.getHash(), entry);
			}
		}

		// Whatever remains here after the loop is an installed file the target does not keep.
		final Map filesToCleanup = new HashMap(installedEntries);

		for (Iterator it = targetManifest.getEntries().iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry newEntry = (UpgraderManifestEntry)it.next();
			// An entry with the same hash and the same path is unchanged, so it ends up in neither
			// list.
			final UpgraderManifestEntry oldEntry = (UpgraderManifestEntry)filesToCleanup.remove(newEntry.getHash());
			if (oldEntry == null)
			{
				// this file was not previously in the installed manifest
				// it needs to be added to the next manifest
				entriesToAdd.add(newEntry);
			}
			else if (false == oldEntry.getOutputPath().equals(newEntry.getOutputPath()))
			{
				// the file with the given hash moved to a new output path: install it there and clean up the old one.
				entriesToAdd.add(newEntry);
				// The file moved, so the old copy goes back here to be cleaned up.
				filesToCleanup.put(newEntry.getHash(), oldEntry);
			}
		}

		// Example: installed a.jar with hash H1, target a.jar with hash H2. H2 is added, and H1
		// stays in cleanup, but path a.jar is being installed, so it is not deleted.
		entriesToRemove.addAll(filterUpdate(filesToCleanup.values(), listOutputPath(entriesToAdd)));

		return new UpgraderDiff(entriesToAdd, entriesToRemove);
	}

	/**
	 * @return The entries of collection whose output path is not in potentialUpdates.
	 */
	private static Collection filterUpdate(final Collection collection, final Collection potentialUpdates)
	{
		return Collections2.filter(collection, new Predicate<UpgraderManifestEntry>()
		{
			@Override
			public boolean apply(final UpgraderManifestEntry oldEntry)
			{
				return !potentialUpdates.contains(oldEntry.getOutputPath());
			}
		});
	}

	private static Collection listOutputPath(final Collection entries)
	{
		// Copied into a HashSet so the contains checks in filterUpdate are fast lookups.
		final Collection toReturn = new HashSet(Collections2.transform(entries, new Function<UpgraderManifestEntry, String>()
		{
			@Override
			public String apply(final UpgraderManifestEntry input)
			{
				return input.getOutputPath();
			}
		}));
		return toReturn;
	}

	public static List toHashList(final List manifestEntries)
	{
		// Copied into an ArrayList because transform returns a lazy view.
		return new ArrayList(Collections2.transform(manifestEntries, new Function<UpgraderManifestEntry, String>()
		{
			@Override
			public String apply(final UpgraderManifestEntry input)
			{
				return input.getHash();
			}
		}));
	}
}
