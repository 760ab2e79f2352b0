/*
 * Builds a flat, centered grid mesh in the XY plane, with width split into rows segments and
 * height into columns segments. The constructor writes (rows+1) by (columns+1) vertices row by
 * row, then adds one quad per cell. setWidth and setHeight later rewrite only the X or Y positions
 * in place. For a dynamic grid a size change sets dirty, and the next refresh calls updateColors
 * once before the base refresh.
 */
package com.galvavo.u9a76.ui.view;

import com.engine.core.Engine;
import com.engine.core.graphics.mesh.CellSpec;
import com.engine.core.graphics.mesh.MeshBuilder;
import com.engine.core.util.GridUtils;

public class GridPlane extends ContainerNode {
  protected float width, height;
  private int rows, columns;
  private boolean facingNegativeZ;
  protected boolean dirty = false;


  public GridPlane(Engine engine, float width, float height) {
    this(engine, width, height, 1, 1);
  }

  public GridPlane(Engine engine, float width, float height, int rows, int columns) {
    this(engine, width, height, rows, columns, new CellSpec(255, 50, 0, 100), false, false);
  }

  public GridPlane(Engine engine, float width, float height, int rows, int columns, CellSpec spec, boolean keepFacingNegativeZ, boolean dynamic) {
    super(engine, rows * 4 * columns, rows * 2 * columns, true, true, dynamic);
    this.rows = rows;
    this.columns = columns;
    this.facingNegativeZ = keepFacingNegativeZ;
    this.width = width;
    this.height = height;
    // For width 4 and rows 2, wSegment is 2, giving X positions -2, 0 and 2.
    float wSegment = width / rows;
    float hSegment = height / columns;
    float u, v;
    float halfWidth = width / 2f;
    float halfHeight = height / 2f;
    // When facing negative Z, X runs from -w/2 to +w/2 with u going from 0 to 1. Otherwise X is
    // mirrored to run from +w/2 down to -w/2 and u goes from 1 to 0, so the texture follows the
    // vertices. Both branches write the normal (0, 0, -1).
    if (keepFacingNegativeZ) {
      for (int z = 0; z <= columns; z++) {
        for (int x = 0; x <= rows; x++) {
          MeshBuilder b = getMesh();
          float posX = x * wSegment - halfWidth;
          float posY = z * hSegment - halfHeight;
          u = (float) x / rows;
          v = 1.0f - (float) z / columns;
          b.addVertex(posX, posY, 0, u, v, 0, 0, -1, spec.r, spec.g, spec.b, spec.a);
        }
      }

    } else {
      for (int z = 0; z <= columns; z++) {
        for (int x = 0; x <= rows; x++) {
          MeshBuilder b = getMesh();
          float posX = 0 - (x * wSegment - halfWidth);
          float posY = z * hSegment - halfHeight;
          u = 1.0f - (float) x / rows;
          v = 1.0f - (float) z / columns;
          b.addVertex(posX, posY, 0, u, v, 0, 0, -1, spec.r, spec.g, spec.b, spec.a);
        }
      }
    }
    // For rows 2 (ix 3), the first cell gives i3 = 4, i2 = 0, i = 1 and i3 - 1 = 3, so the quad is
    // vertices 0, 1, 4, 3: two corners on the lower vertex row, then two on the upper one.
    for (int i1 = 1, ix = rows + 1; i1 <= columns; i1++) {
      for (int i0 = 1; i0 <= rows; i0++) {
        int i3 = i1 * ix + i0;  // Find the index in the vertices list of the 4 vertices of the quad
        int i2 = i3 - ix - 1;
        int i = i3 - ix;
        GridUtils.addQuad(this, i2, i, i3, i3 - 1);  // Add a quad
      }
    }
  }

  public float getWidth() {
    return width;
  }


  @Override
  public void refresh() {
    if (dirty) {
      dirty = false;
      updateColors();
    }
    super.refresh();
  }

  public void setWidth(float nw) {
    if (width == nw) return;
    width = nw;
    nw = nw / 2;
    // A grid facing negative Z runs the other way, from -w/2 up to +w/2.
    if (facingNegativeZ) nw = -nw;
    // Only a single-cell grid has exactly four vertices. Its X positions are written directly,
    // matching the layout the constructor chose.
    if (getPositions().size() > 4) {
      // For width 4 and rows 2, a grid not facing negative Z gets nw 2 and wSegment 2, so X
      // becomes 2, 0, -2; a grid facing negative Z gets nw -2, so X becomes -2, 0, 2.
      float wSegment = 2 * nw / rows;
      for (int z = 0; z <= columns; z++) {
        for (int x = 0; x <= rows; x++) {
          int idx = z * (rows + 1) + x;
          // Columns run from nw to -nw, as in the constructor's layout.
          getPositions().setX(idx, nw - x * wSegment);
        }
      }
    } else {
      getPositions().setX(0, nw);
      getPositions().setX(1, -nw);
      getPositions().setX(2, nw);
      getPositions().setX(3, -nw);
    }

    if (isDynamic())
      dirty = true;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float nh) {
    if (height == nh) return;
    height = nh;
    nh = nh / 2;
    if (getPositions().size() > 4) {
      // Y does not depend on the facing, which matches the constructor; for height 6 and columns
      // 3, Y becomes -3, -1, 1, 3.
      float hSegment = height / columns;
      for (int z = 0; z <= columns; z++) {
        for (int x = 0; x <= rows; x++) {
          int idx = z * (rows + 1) + x;
          getPositions().setY(idx, 0 - nh + z * hSegment);
        }
      }
    } else {
      getPositions().setY(0, -nh);
      getPositions().setY(1, -nh);
      getPositions().setY(2, nh);
      getPositions().setY(3, nh);
    }

    if (isDynamic())
      dirty = true;
  }
}
