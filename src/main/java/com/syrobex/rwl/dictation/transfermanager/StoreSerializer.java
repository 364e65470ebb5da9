package com.syrobex.rwl.dictation.transfermanager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
    Used to read/write some data atomically on the disk.
*/
public interface StoreSerializer< E >
{
    /**
    Create a temporary file next to the other files in the data store and populate it using the data
    in the given <CODE>data</CODE>.

    @param data The data to store on the disk.
    @return The path where the object was saved.
    */

    File serialize( E data ) throws IOException;

    /**
        Deserializes a file from the disk.

        @param file The file to deserialize.
        @return The deserialized object.
    */

    E deserialize( File file ) throws ParseException, IOException;

}
