/*
 * Holds the ten corners of a five-pointed star as a ring of linked nodes, with outer tips on even
 * indices and inner corners on odd ones, in coordinates where y grows downward. initialize places
 * the tips from a unit-circle table, puts each inner corner at the midpoint of its neighbouring
 * tips pulled toward the origin by the inner ratio, then flips the star and moves its bounding box
 * to start at (0, 0). resize and moveTo then scale and shift every node together.
 */
package com.zenvator.widget.ratingstar;

import android.graphics.RectF;

/**
 * A five point star shape.
 *
 */
class StarShape {

	 // 图形顶点信息
	private static final float[] vertices = {
			-0.9511f, 0.309f,//left
			0f, 1f,//top
			0.9511f, 0.309f,//right
			0.5878f, -0.809f,//bottom right
			-0.5878f, -0.809f//bottom left
	};
	// 高/宽比例
	private static final float ratio = (vertices[3]-vertices[7])/(vertices[4]-vertices[0]);
	/**
	 * Height over width of the star: (1 + 0.809) / (0.9511 + 0.9511), about 0.951.
	 */
	public static float getRatio() {
		return ratio;
	}

	// 节点数（外圈与内圈）
	private static final int NODECOUNT = 10;
	private StarNode head; // 头节点
	// 节点
	private StarNode[] nodes;
	private RectF bounds; // 边框
	private float innerRatio = 0.5f; // 内外圈比例
	/**
	 * Tracks the star's width, which centerNodes leaves at 0.9511 units.
	 */
	private float scale=0.9511f; // 当前缩放比例

	/**
	 * Turns a height into the matching width, the value resize uses as its scale.
	 */
	public static float normalize(float z) {
		return z / getRatio();
	}

	public StarShape() {
		this(0.5f);
	}

	public StarShape(float iR) {
		this.bounds = new RectF();
		initialize(iR);
	}

	// 以innerRatio比例为内圈半径，外圈半径设为1，初始化结点所在坐标
	private void initialize(float iR) {
		scale=0.9511f;
		buildNodes();
		updateBounds();
		applyInnerRatio(iR);
		centerNodes();
	}

	// 构造结点
	private void buildNodes() {

		if(this.head==null) {
			this.head = new StarNode(vertices[0],vertices[1]);
		}
		else {
			this.head.x=vertices[0];
			this.head.y=vertices[1];
		}
		if(this.nodes == null) {
			this.nodes=new StarNode[NODECOUNT];
			this.nodes[0] = this.head;
			for(int i=1;i<NODECOUNT;i++) {
				this.nodes[i]=new StarNode();
				this.nodes[i-1].next=this.nodes[i];
			}
			this.nodes[NODECOUNT-1].next=this.nodes[0];//构造环状结构
		}
		// 规划外圈
		StarNode c = this.head;
		// Stepping two nodes at a time puts the five table vertices on nodes 0, 2, 4, 6 and 8.
		for(int i =0;i<NODECOUNT/2;i++) {
			c.x=vertices[2*i];
			c.y=vertices[2*i+1];
			c = c.next.next;
		}
		// 规划内圈
		c = this.head;
		// Node 9 averages nodes 8 and 0 through the ring's wrap.
		for(int i =0;i<NODECOUNT/2;i++) {
			c.next.x=(c.x+c.next.next.x)/2;
			c.next.y=(c.y+c.next.next.y)/2;
			c = c.next.next;
		}
	}

	public StarNode getNode(int nodeNumber) {
		return this.nodes[nodeNumber];
	}

	public RectF getBounds() {
		return new RectF(this.bounds);
	}

	private void updateBounds() {
		// 贴边
		this.bounds.top= this.nodes[2].y; // top node
		this.bounds.right= this.nodes[4].x; // right
		this.bounds.bottom= this.nodes[8].y; // bottom node
		this.bounds.left = this.nodes[0].x; // left
	}

	/**
	 * Translate the star by [tX, tY].
	 */
	private void translate(float tX, float tY) {

		for(int i=0;i<this.nodes.length;i++) {
			this.nodes[i].x+=tX;
			this.nodes[i].y+=tY;
		}
	}

	/**
	 * Scale the star to newScale.
	 */
	private void scaleTo(float newScale) {
		float relativeScale = newScale/this.scale;
		if(relativeScale==1)
			return;
		for(int i=0;i<this.nodes.length;i++) {
			this.nodes[i].x*=relativeScale;
			this.nodes[i].y*=relativeScale;
		}
		this.scale=newScale;
	}

	public void moveTo(float x, float y) {
		translate(x - this.bounds.left,
				y - this.bounds.top);
		updateBounds();
	}

	public void resize(int x, int y, int size) {

		// A size of 19 gives a width of about 20 and a height of 19. Scaling works about the
		// origin, hence the translations around it.
		float newScale = size/getRatio();
		// 先移动到0,0，在根据比例大小缩放、移动到指定位置
		translate(-this.bounds.left, -this.bounds.top);
        scaleTo(newScale);
		translate(x, y);
		updateBounds();
	}

	/**
	 * Define the ratio between the internal and external circle radius.
	 * 内圈缩放，重置边框
	 */
	public void setInnerRatio(float iR) {
		if(this.innerRatio==iR) return;
		// initialize resets position and scale, so both are saved and reapplied.
		float scale = this.scale;
		float c_x = bounds.left;
		float c_y = bounds.top;
		initialize(iR);
		scaleTo(scale);
		moveTo(c_x,c_y);
	}

	private void applyInnerRatio(float iR) {
		if(iR<0.3f)
			iR=0.3f;
		else if(iR>0.9f)
			iR=0.9f;
		for(int i=1;i<this.nodes.length;i+=2) {
			this.nodes[i].x*=iR;
			this.nodes[i].y*=iR;
		}
		this.innerRatio=iR;
	}

	private void centerNodes() {
		float c_x = -bounds.left;// 移动中心点
		float c_y = bounds.top;// 反向镜像，由上到下反向为左下坐标原点
		for (int i = 0; i < this.nodes.length; i++) {
			// Negating y turns the star upright for screen coordinates, the offsets put its
			// top-left corner at the origin, and halving leaves the width at 0.9511.
			this.nodes[i].y = -this.nodes[i].y + c_y;
			this.nodes[i].x = this.nodes[i].x + c_x;
			// 圆心原点计算
			this.nodes[i].x /= 2;
			this.nodes[i].y /= 2;
		}
		updateBounds();//重置边框
	}

	public class StarNode {
		public float x;
		public float y;
		public StarNode next;
		public StarNode() {
			super();
		}
		public StarNode(float x,float y) {
			super();
			this.x=x;
			this.y=y;
		}
	}
}
