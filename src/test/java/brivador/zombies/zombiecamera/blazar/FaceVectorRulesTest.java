/*
 * Checks the face-point rules: scaling a ZombieFaceVectors to a new image width, its serialized
 * form, the angle helpers, and how ZombieFaceVectorsFile turns pixel points into unit-square
 * points, derives missing ears, projects the mouth and writes the points file. Pixel points are
 * divided by the image size and y is turned upside down, so (240,300) in a 400 image becomes
 * (0.6,0.25).
 */
package brivador.zombies.zombiecamera.blazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;

import brivador.zombies.zombiecamera.model.ZombieFaceVectors;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceVectorRulesTest {

    private static final float PI = (float) Math.PI;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void scaleMovesEyesAndMouthTogetherAndEarsOnlyAsAPair() {
        // The five-point constructor takes left eye, left ear, right eye, right ear and mouth in
        // that order; here only the right ear is missing.
        ZombieFaceVectors face = new ZombieFaceVectors(new Point(100, 120), new Point(30, 130), new Point(200, 120), null, new Point(150, 220));
        // Eyes and mouth are multiplied by 512/300 and cut to whole numbers: 100 gives 170.67 and
        // so 170, and 120 gives 204.8 and so 204. The left ear stays (30,130) because its partner
        // is null.
        face.scale(300, 512);

        assertEquals(new Point(170, 204), face.leftEye);
        assertEquals(new Point(341, 204), face.rightEye);
        assertEquals(new Point(256, 375), face.mouth);
        assertEquals(new Point(30, 130), face.leftEar);
        assertNull(face.rightEar);
    }

    @Test
    public void aFaceWrittenToAnObjectStreamIsReadBackWithItsPointsAndAbsentEarsAtTheOrigin() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            // The three-point constructor leaves both ears unset; after the round trip the left
            // ear reads back as (0,0), not null.
            out.writeObject(new ZombieFaceVectors(new Point(100, 120), new Point(200, 120), new Point(150, 220)));
        }
        ZombieFaceVectors read;
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
            read = (ZombieFaceVectors) in.readObject();
        }

        assertEquals(new Point(100, 120), read.leftEye);
        assertEquals(new Point(200, 120), read.rightEye);
        assertEquals(new Point(150, 220), read.mouth);
        assertEquals(new Point(0, 0), read.leftEar);
    }

    @Test
    public void anglesRunCounterclockwiseFromTheRightAndTheMouthAngleFromStraightBelow() {
        // cal_angle measures from the first point to the second in the range 0 to 2π,
        // counterclockwise from the positive x axis with y pointing up, so (0,1) gives π/2 and
        // (1,-1) gives 7π/4.
        assertEquals(0f, ZombieFaceVectorsFile.cal_angle(0, 0, 1, 0), 1e-5f);
        assertEquals(PI / 2, ZombieFaceVectorsFile.cal_angle(0, 0, 0, 1), 1e-5f);
        assertEquals(3 * PI / 4, ZombieFaceVectorsFile.cal_angle(0, 0, -1, 1), 1e-5f);
        assertEquals(PI, ZombieFaceVectorsFile.cal_angle(0, 0, -1, 0), 1e-5f);
        assertEquals(5 * PI / 4, ZombieFaceVectorsFile.cal_angle(0, 0, -1, -1), 1e-5f);
        assertEquals(3 * PI / 2, ZombieFaceVectorsFile.cal_angle(0, 0, 0, -1), 1e-5f);
        assertEquals(7 * PI / 4, ZombieFaceVectorsFile.cal_angle(0, 0, 1, -1), 1e-5f);
        // cal_angle2 gives 0 for a second point straight below the first, here 0.3 lower in y.
        assertEquals(0f, ZombieFaceVectorsFile.cal_angle2(0.5f, 0.5f, 0.5f, 0.2f), 1e-5f);
    }

    @Test
    public void theMouthIsProjectedUnderTheEyesUnlessTheHitLeavesTheUnitSquare() {
        ZombieFaceVectors face = new ZombieFaceVectors(new Point(100, 200), new Point(300, 200), new Point(240, 300));
        // In a 400 image the eyes become (0.25,0.5) and (0.75,0.5) and the mouth (0.6,0.25); the
        // mouth centre moves across to x 0.5, the vertical line under the middle of the eyes, and
        // keeps y 0.25.
        ZombieFaceVectorsFile file = ZombieFaceVectorsFile.CreateFromFaceVectors(face, 400);

        assertEquals(0.5f, file.mouthCenter.x, 1e-5f);
        assertEquals(0.25f, file.mouthCenter.y, 1e-5f);
        // These segments cross at (0.5,1.5), outside the unit square, so no crossing is returned.
        assertNull(ZombieFaceVectorsFile.Cross_LineVSLine(new PointF(0.5f, 0.9f), new PointF(0.5f, 1.9f),
                new PointF(0.2f, 1.5f), new PointF(0.8f, 1.5f)));
    }

    @Test
    public void earsAreDerivedBesideTheEyesWhenAbsentAndNormalizedWhenGiven() {
        Point leftEye = new Point(100, 200);
        Point rightEye = new Point(300, 200);
        Point mouth = new Point(200, 300);
        // With no ears given, each ear is placed level with its eye and the same distance outward
        // on both sides.
        ZombieFaceVectorsFile derived = ZombieFaceVectorsFile.CreateFromFaceVectors(new ZombieFaceVectors(leftEye, rightEye, mouth), 400);
        assertTrue(derived.leftEar.x < derived.leftEye.x);
        assertTrue(derived.rightEar.x > derived.rightEye.x);
        assertEquals(derived.leftEye.y, derived.leftEar.y, 1e-5f);
        assertEquals(derived.leftEye.x - derived.leftEar.x, derived.rightEar.x - derived.rightEye.x, 1e-5f);

        ZombieFaceVectorsFile given = ZombieFaceVectorsFile.CreateFromFaceVectors(
                new ZombieFaceVectors(leftEye, new Point(20, 220), rightEye, new Point(380, 220), mouth), 400);
        // Given ears are scaled like the eyes: (20,220) over 400 is (0.05,0.55), and flipping y
        // gives 0.45.
        assertEquals(new PointF(0.05f, 0.45f), given.leftEar);
        assertEquals(new PointF(0.95f, 0.45f), given.rightEar);
    }

    @Test
    public void theFileListsTenPointsFromTheLeftEyeToTheEyebrowCentre() throws Exception {
        ZombieFaceVectorsFile file = ZombieFaceVectorsFile.CreateFromFaceVectors(
                new ZombieFaceVectors(new Point(100, 200), new Point(300, 200), new Point(200, 300)), 400);
        File out = new File(temp.getRoot(), "FaceCoordinates.txt");
        file.writeFile(out.getPath());

        List<String> lines = Files.readAllLines(out.toPath());
        // The file holds a count line of 10 and then ten lines of x and y; the left eye comes
        // first, the right eye second and the point midway between the eyes last.
        assertEquals(11, lines.size());
        assertEquals("10", lines.get(0));
        assertEquals("0.25 0.5", lines.get(1));
        assertEquals("0.75 0.5", lines.get(2));
        assertEquals("0.5 0.5", lines.get(10));
    }
}
