/*
 * Maps CPTAction objects to and from rows of the BC_CPT_ACTION file table, whose columns are ID,
 * ID_MODULE, NAME and DESCRIPTION.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTIOException;

import java.io.IOException;

public class FileActionEntity extends AutoIDFileEntity {

  static final FileColumn COLUMNS[] = {
    new FileColumn ("ID", 0),
    new FileColumn ("ID_MODULE", 0),
    new FileColumn ("NAME", 3, 256),
    new FileColumn ("DESCRIPTION", 4)
  };


  public static final String TABLE = "BC_CPT_ACTION";


  private FileModuleEntity moduleEntity;

  public FileActionEntity (CPTFile file, FileModuleEntity entity, IDRange range) throws CPTIOException, IOException {
    super(file, 1, range, true);
    moduleEntity = entity;
  }

  /**
   * Reads columns 1 to 4 and resolves the module id through the module entity given at
   * construction, so that entity must already know the module. Name and description are interned.
   */
  protected Object fromBuffer (ColumnReader in) throws IOException, CPTIOException {
    int id = in.getInt(1);
    int id_module = in.getInt(2);
    String name = in.getString(3).intern();
    String description = in.getString(4).intern();

    CPTAction impl = new CPTAction(id, moduleEntity.getModule(id_module), name, description);
    return impl;
  }

  /**
   * Only columns 2 to 4 are set here, after the superclass call. The action's trace name fills
   * NAME, which fromBuffer reads back as the name.
   */
  protected void toBuffer (Object obj, ColumnWriter out) throws IOException, CPTIOException {
    super.toBuffer(obj, out);
    CPTAction impl = (CPTAction) obj;
    out.setInt (2, impl.getModule().getID());
    out.setString (3, impl.getTraceName());
    out.setString (4, impl.getDescription());
  }

  protected FileColumn[] getColumns() {
    return COLUMNS;
  }

}
