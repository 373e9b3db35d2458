package cn.zaldelor.engine;

import static org.junit.Assert.*;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Polygon;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
	private static File dir;

	/** Files a test writes under data/ in a temp folder, read back through Gdx.files.internal. */
	static DataOutputStream data(String name) throws Exception {
		if (dir == null) {
			dir = java.nio.file.Files.createTempDirectory("data").toFile();
			new File(dir, "data").mkdir();
			Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
					(p, m, a) -> new FileHandle(new File(dir, (String) a[0])));
		}
		return new DataOutputStream(new FileOutputStream(new File(dir, "data/" + name)));
	}

	static Animation a;

	/**
	 * Action 0: two frames lasting 2 and 3 ticks, with the collision box x 5, y -10 (y down), 16 x 32. Action 1: 33
	 * frames, an attack box on frame 32 and a collision box on frame 0.
	 */
	@BeforeClass
	public static void write() throws Exception {
		DataOutputStream out = data("t.xani");
		out.write(new byte[] { 0, 1, 'x' });
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(0);
		out.writeInt(0);
		out.writeShort(2);
		out.write(new byte[] { 0, 1 });
		out.writeLong(-1);
		out.writeLong(0x0005FFF600100020L);
		out.writeShort(2);
		out.writeShort(0);
		out.writeByte(2);
		out.writeShort(0);
		out.writeByte(3);
		out.writeByte(1);
		out.writeLong(1L << 32);
		out.writeLong(0x0001000200030004L);
		out.writeByte(1);
		out.writeLong(1);
		out.writeLong(0x0001000200030004L);
		out.writeShort(33);
		for (int i = 0; i < 33; i++) {
			out.writeShort(0);
			out.writeByte(1);
		}
		out.close();
		a = new Animation("t.xani");
	}

	/** Update calls of delta from initAction until the action ends. */
	private static int ticksToEnd(float delta) {
		a.initAction(0, 0);
		int n = 0;
		while (!a.isActionEnd(0) && n < 100) {
			a.update(delta);
			n++;
		}
		return n;
	}

	@Test
	public void actionEndsAfterTheSumOfItsDurationsInTicksOfATenthSecond() {
		assertEquals(5, ticksToEnd(0.1f));
		assertEquals(10, ticksToEnd(0.06f));// two calls make a tick
		assertEquals(5, ticksToEnd(0.35f));// one tick per call at most
		a.update(0.1f);
		assertFalse(a.isActionEnd(0));
		assertEquals(0, Animation.getFrame((short) a.getActionCurrentFrame(0)));// loops
	}

	@Test
	public void collisionBoxIsYUpAndItsPolygonSitsAtTheAnchor() {
		assertArrayEquals(new float[] { 5, -22, 16, 32 }, a.getCollisionBox(0), 0);
		Polygon box = a.getCollisionPolygon(0, 100, 200, 1, 1, 0, false, false);
		assertTrue(box.contains(106, 179));
		assertTrue(box.contains(120, 209));
		assertFalse(box.contains(104, 190));
		assertFalse(box.contains(110, 211));
		assertTrue(a.getCollisionPolygon(0, 100, 200, 1, 1, 0, true, false).contains(80, 190));
		assertTrue(a.getCollisionPolygon(0, 100, 200, 2, 2, 0, false, false).contains(140, 160));
	}

	@Test
	public void framesPast31PickTheBoxesOfTheirOwnMaskBit() {
		a.initAction(1, 32);
		assertNull(a.getCollisionBox(1));
		assertArrayEquals(new float[] { 1, -6, 3, 4 }, a.getAttackBox(1), 0);
	}
}
