/*
 * Groups RenderObjects into a drawable tree. addChild appends to a list and sets the child's
 * parent, and draw renders this node and then each child in insertion order, all inside one pushed
 * matrix. Four empty hooks let subclasses act around the whole pass and around each child. copy
 * builds a node that shares the mesh builder and material and takes over the children.
 */
package com.galvavo.u9a76.ui.view;

import com.engine.core.Engine;
import com.engine.core.gl.util.GLUtils2;
import com.engine.core.graphics.mesh.Material;
import com.engine.core.graphics.mesh.MeshBuilder;
import com.engine.core.graphics.mesh.MeshData;
import com.engine.core.graphics.mesh.Vec3;
import com.dralerio.base.support.Logger;

import java.util.ArrayList;

public class ContainerNode extends RenderObject {

  private ArrayList<RenderObject> children;
  private boolean childrenVisible;

  public ContainerNode(Engine engine) {
    // With zero vertex and index capacity this node holds no mesh of its own, so only its children
    // draw.
    super(engine, 0, 0, false, false, false);
    children = new ArrayList<>();
    childrenVisible = true;
  }

  public ContainerNode(Engine engine,
                       int maxVertices,
                       int maxIndices,
                       Boolean isStatic,
                       Boolean hasColors,
                       Boolean hasTexCoords) {
    super(engine, maxVertices, maxIndices, isStatic, hasColors, hasTexCoords);
    children = new ArrayList<>();
    childrenVisible = true;
  }

  public ContainerNode(Engine engine, MeshBuilder builder, MeshData model, Material material) {
    super(engine, builder, model, material);
    children = new ArrayList<>();
    childrenVisible = true;
  }

  /**
   * A child that already has a parent is logged as an error but is still added, and its parent is
   * then overwritten with this node; markDirty flags the change.
   */
  public void addChild(RenderObject child) {
    if (child.getParent() != null)
      Logger.error("ContainerNode", "addChild error , target parent is not null :" + child.getParent(), null);
    children.add(child);
    child.setParent(this);
    markDirty();
  }

  public RenderObject getChild(int index) {
    return children.get(index);
  }

  public int getChildCount() {
    return children.size();
  }

  public boolean isChildrenVisible() {
    return childrenVisible;
  }

  /**
   * Returns the live list, so adding or removing through it skips setParent and markDirty.
   */
  public ArrayList<RenderObject> getChildren() {
    return children;
  }

  /**
   * Position, scale and origin are copied one component at a time, while the mesh data comes fresh
   * from meshHolder.
   */
  public ContainerNode copy() {
    MeshBuilder mesh = this.builder.getBuilder();
    MeshData model = meshHolder.newMeshData();
    ContainerNode r = new ContainerNode(getEngine(), mesh, model, material);
    r.getPosition().x = getPosition().x;
    r.getPosition().y = getPosition().y;
    r.getPosition().z = getPosition().z;
    r.getScale().x = getScale().x;
    r.getScale().y = getScale().y;
    r.getScale().z = getScale().z;
    r.getOrigin().x = getOrigin().x;
    r.getOrigin().y = getOrigin().y;
    r.getOrigin().z = getOrigin().z;
    // the children are shared with the copy and reparented to it
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      r.addChild(getChild(i));
    }
    return r;

  }

  @Override
  public Object clone() {
    return this.copy();
  }


  @Override
  public void draw() {
    // An invisible node skips its children too. The matrix is pushed before refresh and the style
    // are applied, so children draw relative to this node, and it is popped before finishDraw.
    if (!isVisible()) return;
    update();
    GLUtils2.pushMatrix();
    refresh();
    GLUtils2.applyStyle(getTint(), getWorldPosition());
    onBeginDraw();
    if (isChildrenVisible()) {
      // The size is read once, so a child added during the loop is not drawn until the next pass.
      int count = children.size();
      for (int i = 0; i < count; i++) {
        RenderObject c = children.get(i);
        beforeChildDraw(c);
        c.draw();
        afterChildDraw(c);
      }
    }
    onEndDraw();
    GLUtils2.popMatrix();
    finishDraw();
  }

  public void beforeChildDraw(RenderObject child) {

  }

  public void afterChildDraw(RenderObject child) {

  }


  public void onBeginDraw() {

  }

  public void onEndDraw() {

  }

  private static Vec3 sharedVector = new Vec3();


}
