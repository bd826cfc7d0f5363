/*
 * Holds five face landmark points that scale rescales in place and that the Externalizable methods
 * store as ten ints, x then y, in the order left eye, left ear, right eye, right ear, mouth.
 */
package brivador.zombies.zombiecamera.model;

import android.graphics.Point;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Contains the important positions in a face.
 *
 */
public class ZombieFaceVectors implements Externalizable {

    public transient Point leftEye;
    public transient Point leftEar;
    public transient Point rightEye;
    public transient Point rightEar;
    public transient Point mouth;

    /**
     * Used by an object stream, which then fills the points through readExternal.
     */
    public ZombieFaceVectors() {
    }

    public ZombieFaceVectors(Point leftEye, Point rightEye, Point mouth) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;

    }

    public ZombieFaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
        super();
        this.leftEye = leftEye;
        this.leftEar = leftEar;
        this.rightEye = rightEye;
        this.rightEar = rightEar;
        this.mouth = mouth;
    }

    /**
     * Eyes and mouth are scaled only when all three are set, ears only when both are set, so a
     * partly filled set keeps its unscaled points.
     */
    public void scale(int oldSize, int newSize) {
        if (leftEye != null && rightEye != null && mouth != null) {
            scale(this.leftEye, oldSize, newSize);
            scale(this.rightEye, oldSize, newSize);
            scale(this.mouth, oldSize, newSize);
        }
        if (leftEar != null && rightEar != null) {
            scale(this.leftEar, oldSize, newSize);
            scale(this.rightEar, oldSize, newSize);
        }
    }

    private void scale(Point p, int oldSize, int newSize) {
        // Truncates, multiplying first: x = 101 from size 200 to 100 gives 10100 / 200 = 50;
        // oldSize zero throws ArithmeticException.
        p.x = p.x * newSize / oldSize;
        p.y = p.y * newSize / oldSize;
    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException {
        // All five points are always created, so ears saved as 0,0 come back as origin points
        // rather than null.
        leftEye = new Point(oi.readInt(), oi.readInt());
        leftEar = new Point(oi.readInt(), oi.readInt());
        rightEye = new Point(oi.readInt(), oi.readInt());
        rightEar = new Point(oi.readInt(), oi.readInt());
        mouth = new Point(oi.readInt(), oi.readInt());
    }

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        // leftEye, rightEye and mouth must be non-null here; missing ears are written as 0,0 to
        // keep the ten-int layout that readExternal expects.
        oo.writeInt(leftEye.x);
        oo.writeInt(leftEye.y);
        if (leftEar != null) {
            oo.writeInt(leftEar.x);
            oo.writeInt(leftEar.y);
        } else {
            oo.writeInt(0);
            oo.writeInt(0);
        }
        oo.writeInt(rightEye.x);
        oo.writeInt(rightEye.y);
        if (rightEar != null) {
            oo.writeInt(rightEar.x);
            oo.writeInt(rightEar.y);
        } else {
            oo.writeInt(0);
            oo.writeInt(0);
        }
        oo.writeInt(mouth.x);
        oo.writeInt(mouth.y);
    }
}
