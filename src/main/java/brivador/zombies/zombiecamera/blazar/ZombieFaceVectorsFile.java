/*
 * Turns face landmarks in pixel coordinates into a normalized point set and writes it as text.
 * CreateFromFaceVectors normalizes the eyes and mouth. It moves the mouth onto the perpendicular
 * through the eye midpoint and measures the face's roll from that. It then rotates the points
 * upright, derives mouth corners, chin, head top and, if missing, ears from eye and mouth offsets,
 * and rotates them back. writeFile emits a count, then one "x y" line per point.
 */
package brivador.zombies.zombiecamera.blazar;

import android.graphics.Point;
import android.graphics.PointF;

import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

class ZombieFaceVectorsFile {
	
	protected PointF leftEye;
	protected PointF rightEye;
	protected PointF mouthCenter;
	protected PointF mouthLeft;
	protected PointF mouthRight;
	protected PointF leftEar;
	protected PointF rightEar;
	protected PointF chin;
	protected PointF headTop;
	protected PointF eyebrowCenter;
	protected PointF mustache;
	static float PI = 3.1415927F;
	
	ZombieFaceVectorsFile(PointF leftEye, PointF rightEye, PointF mouthCenter,
			PointF mouthLeft, PointF mouthRight, PointF leftEar, PointF rightEar,
			PointF chin, PointF headTop, PointF eyebrowCenter, PointF mustache) {
		super();
		this.leftEye = leftEye;
		this.rightEye = rightEye;
		this.mouthCenter = mouthCenter;
		this.mouthLeft = mouthLeft;
		this.mouthRight = mouthRight;
		this.leftEar = leftEar;
		this.rightEar = rightEar;
		this.chin = chin;
		this.headTop = headTop;
		this.eyebrowCenter = eyebrowCenter;
		this.mustache = mustache;
	}
	
	/**
	 * Divides both axes by size and flips y so the origin is bottom left. With size 100, pixel
	 * (25, 40) becomes (0.25, 0.6).
	 */
	public static PointF moveOriginToBottomLeftAndNormalize(Point srcPoint, float size) {
		return new PointF(srcPoint.x/size, (size - srcPoint.y)/size);
	}
	
	/**
	 * Returns the angle of (x, y) about the center in radians, in [0, 2π), handling each quadrant
	 * and axis separately. A point straight below the center gives 1.5π.
	 */
	static float cal_angle(float centerX, float centerY, float x, float y) {
		float dx = x - centerX;
		float dy = y-centerY;
		float angle = 0;
	
		if(dy > 0) {
			if (dx > 0)
				angle = (float) Math.atan(dy / dx);
			else if (dx == 0)
				angle = (float) (PI * 0.5);
			else
				angle = PI * 0.5f + (float) Math.atan(-dx/dy);
		} else if(dy == 0) {
			if (dx >= 0)
				angle = 0;
			else
				angle = (PI);
		} else {
			if (dx > 0)
				angle = PI * 1.5f + (float) Math.atan(-dx/ dy);
			else if (dx == 0)
				angle = (float) (PI * 1.5);
			else
				angle = PI + (float) Math.atan(dy / dx);
		}

		return angle;
	}
	
	/**
	 * Shifts by 1.5π so a point directly below the center gives 0. A mouth at angle 1.75π gives
	 * 0.25π.
	 */
	static float cal_angle2(float centerX, float centerY, float x, float y) {
		return cal_angle(centerX,centerY,x,y) - (float)(PI*1.5);
	}
	
	public static ZombieFaceVectorsFile CreateFromFaceVectors(ZombieFaceVectors faceVectors, int height) {
		float size = height;

		PointF leftEye = moveOriginToBottomLeftAndNormalize(faceVectors.leftEye, size);
		PointF rightEye = moveOriginToBottomLeftAndNormalize(faceVectors.rightEye, size);
		PointF mouthCenter = moveOriginToBottomLeftAndNormalize(faceVectors.mouth, size);

		PointF lineA = new PointF();
		PointF lineB = new PointF();
		PointF lineC = new PointF();
		PointF lineD = new PointF();

		//calculate eye vector
		double eyelen = Math.sqrt(Math.pow(rightEye.x-leftEye.x,2)+Math.pow(rightEye.y-leftEye.y, 2));
		double slopex = (rightEye.x-leftEye.x)/eyelen;
		double slopey = (rightEye.y-leftEye.y)/eyelen;

		//vertical vector base eye vector
		lineA.x = (leftEye.x + rightEye.x)/2;
		lineA.y = (leftEye.y + rightEye.y)/2;
		// (slopey, -slopex) is the unit eye direction turned a quarter clockwise, so A–B runs
		// through the eye midpoint perpendicular to the eye line.
		lineB.x = lineA.x + (float)slopey;
		lineB.y = lineA.y + (float)-slopex;

		//mouth vector
		lineC.x = mouthCenter.x;
		lineC.y = mouthCenter.y;
		// C–D passes through the mouth parallel to the eye line, so its crossing with A–B is the
		// mouth projected onto that perpendicular.
		lineD.x = lineC.x + (float)slopex;
		lineD.y = lineC.y + (float)slopey;

		PointF p = (Cross_LineVSLine(lineA, lineB, lineC, lineD));
              
		// A null crossing, meaning it falls outside the unit square, keeps the detected mouth.
		if(p != null) {
			mouthCenter=p;
		} 

		//calculate face roll
		float cx = 0.5f * (leftEye.x + rightEye.x);
		float cy = 0.5f * (leftEye.y + rightEye.y); 
		float rot = cal_angle2(cx, cy, mouthCenter.x, mouthCenter.y);

		//turn to horizontal position
		float sint = (float) Math.sin(-rot);
		float cost = (float) Math.cos(-rot);
		float r_leyex = (leftEye.x - cx) * cost + cx - (leftEye.y - cy) * sint;
		float r_leyey = (leftEye.x - cx) * sint + cy + (leftEye.y - cy)  * cost;
		float r_reyex = (rightEye.x - cx) * cost + cx - (rightEye.y - cy) * sint;                      
		float r_reyey = (rightEye.x - cx) * sint + cy + (rightEye.y - cy)* cost;
		float r_mouthx = (mouthCenter.x - cx) * cost + cx - (mouthCenter.y - cy) * sint;
		float r_mouthy = (mouthCenter.x - cx) * sint + cy + (mouthCenter.y - cy) * cost;
		
		//point for distance calculation
		float lmx = r_mouthx - (r_mouthx-r_leyex)*0.7f;
		float rmx = r_mouthx + (r_reyex -r_mouthx)*0.7f;
		float btmx = r_mouthx;
		float btmy = r_mouthy - (rmx - lmx);
		float topx = (r_leyex + r_reyex)*0.5f;
		float topy = (r_leyey + r_reyey)*0.5f + (((r_leyey + r_reyey)*0.5f) - btmy);
		
		//turn back to original rotation
		sint = -sint;
		float x = lmx;
		lmx = (x - cx) * cost + cx - (r_mouthy - cy) * sint;
		float lmy = (x - cx) * sint + cy + (r_mouthy - cy) * cost;
		x = rmx;
		rmx = (x - cx) * cost + cx - (r_mouthy - cy) * sint;
		float rmy = (x - cx) * sint + cy + (r_mouthy - cy) * cost;
		
		//assume no ears, calculate ears base on eye distance.
		float loutx = (r_leyex - (r_mouthx - r_leyex)*1.05f - cx) * cost + cx - (r_leyey - cy) * sint;
		float louty = (r_leyex - (r_mouthx - r_leyex)*1.05f - cx) * sint + cy + (r_leyey - cy) * cost;
		float routx = (r_reyex + (r_reyex - r_mouthx) * 1.05f - cx ) * cost + cx - (r_reyey - cy) * sint;
		float routy = (r_reyex + (r_reyex - r_mouthx) * 1.05f - cx ) * sint + cy + (r_reyey - cy) * cost;

		PointF leftEar;
		PointF rightEar;
		if (faceVectors.leftEar != null & faceVectors.rightEar != null) {
			leftEar = moveOriginToBottomLeftAndNormalize(faceVectors.leftEar, size);
			rightEar = moveOriginToBottomLeftAndNormalize(faceVectors.rightEar, size);
		} else {
			leftEar = new PointF(loutx,louty);
			rightEar = new PointF(routx,routy);
		}
		
		// This eye midpoint is passed in the eyebrowCenter position, so it is the tenth point
		// written. The mustache field receives an empty PointF.
		PointF mustache = new PointF(0.5f * (leftEye.x + rightEye.x), 0.5f * (leftEye.y + rightEye.y));
		
		ZombieFaceVectorsFile image = new ZombieFaceVectorsFile(leftEye, rightEye, mouthCenter,
				new PointF(lmx, lmy),
				new PointF(rmx, rmy), leftEar, rightEar, 
				new PointF((btmx - cx)*cost + cx - (btmy - cy) * sint, (btmx - cx)*sint + cy + (btmy - cy) * cost), 
				new PointF((topx - cx) * cost + cx - (topy - cy) * sint, (topx - cx) * sint + cy + (topy - cy) * cost),
				mustache, 
				new PointF());
		
		return image;
	}
	
	
	/**
	 * Solves for the λ where line L1–L2 meets line L3–L4 and returns L1 + λ(L2 − L1). A result
	 * outside the unit square is returned as null.
	 */
	static PointF Cross_LineVSLine(PointF L1, PointF L2, PointF L3, PointF L4)
	{
		double ramda;
		PointF CrossP = new PointF();

		ramda = (double)((L4.y - L3.y) * (L4.x - L1.x) - (L4.x - L3.x) * (L4.y - L1.y)) / 
				(double)((L2.x - L1.x) * (L4.y - L3.y) - (L2.y - L1.y) * (L4.x - L3.x));
        
		CrossP.x = L1.x + (float)ramda * (L2.x - L1.x);
		CrossP.y = L1.y + (float)ramda * (L2.y - L1.y);
		
		if(CrossP.x < 0 || CrossP.x > 1 || CrossP.y < 0 || CrossP.y > 1) {
			CrossP = null;
		}
		
		return CrossP;
	}
	
	protected void writePoint(PointF point, PrintStream stream) {
		stream.print(point.x);
		stream.print(" ");
		stream.print(point.y);
		stream.println();
	}
	
	public void writeFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		PrintStream out = null;
		try {
			out = new PrintStream (new FileOutputStream(file));
			// The count 10 matches the ten writePoint calls below. The mustache field is not
			// written.
			out.print(10); //number of points
			out.println();
			writePoint(leftEye, out);
			writePoint(rightEye, out);
			writePoint(mouthCenter, out);
			writePoint(mouthLeft, out);
			writePoint(mouthRight, out);
			writePoint(leftEar, out);
			writePoint(rightEar, out);
			writePoint(chin, out);
			writePoint(headTop, out);
			writePoint(eyebrowCenter, out);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		} 
	}
}
