package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTObject;

import java.io.IOException;

/**
 * A table whose first column is the ID of the object: an object without ID
 * gets the next one of the table's ID range.
 */
public abstract class AutoIDFileEntity extends FileEntity {

    private final IDRange range;

    protected AutoIDFileEntity(CPTFile file, int flushCount, IDRange range, boolean autoFlush)
            throws IOException, CPTIOException {
        super(file, flushCount, autoFlush);
        this.range = range;
    }

    protected void toBuffer(Object obj, ColumnWriter out) throws IOException, CPTIOException {
        CPTObject o = (CPTObject) obj;
        // An ID above 0 is kept. 0 or less draws the next ID of the range.
        if (o.getID() <= 0) {
            o.setID(range.next());
        }
        // Column 1 holds the ID, and subclasses fill the other columns.
        out.setInt(1, o.getID());
    }
}
