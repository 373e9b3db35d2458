/*
 * Builds Box2D bodies and textured meshes from sprite outlines, and cuts existing bodies along a
 * line segment. Outlines start in texture-pixel coordinates with y pointing down. The body
 * builders shift them to the texture centre, flip y and scale by the sprite scale factor over
 * pixel2WorldRatio, while createBody and create_TextureMeshs map body-local points back to pixels.
 * cutWorld resets shared hit collections, runs a point query and two opposite ray casts with
 * callbacks that receive this manager, then splits each hit fixture and rebuilds each side as a
 * new body with a cloned sprite, invalidating the original sprite.
 */
package cn.zaldelor.box2d;

import cn.zaldelor.engine.Game;
import cn.zaldelor.utils.BayazitDecomposer;
import cn.zaldelor.utils.BoundingPolygon;
import cn.zaldelor.utils.BoxCutter;
import cn.zaldelor.utils.TextureConverter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.Collection;
import java.util.Iterator;

import javolution.util.FastList;
import javolution.util.FastMap;

public class Box2dManager {

	private World world;
	/**
	 * Pixels per world unit: a sprite pixel becomes scaleFactor / pixel2WorldRatio world units, so
	 * with ratio 32 and scale 1 a 64-pixel texture is 2 units wide.
	 */
	private float pixel2WorldRatio;

	public Box2dManager(World world, float pixel2WorldRatio) {
		this.world = world;
		this.pixel2WorldRatio = pixel2WorldRatio;
	}

	/**
	 * Builds one closed chain loop from the sprite's pixel outline. With a 64x32 texture, scale 1
	 * and ratio 32, pixel (10, 4) becomes x = 10 - 32 = -22, y = 16 - 4 = 12, then (-0.6875,
	 * 0.375) in body-local units.
	 */
	private Body createChainBody(Box2dSprite sprite, BodyType bodyType, float x, float y, float angle, FixtureDef fixtureDef) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.x = x;
		bodyDef.position.y = y;
		bodyDef.angle = angle;
		Body boxBody = world.createBody(bodyDef);
		ChainShape chain = new ChainShape();
		Array<Vector2> vertices = sprite.getOutline();
		// The outline is reversed in place so createLoop always receives counter-clockwise order.
		if (!BayazitDecomposer.IsCounterClockWise(vertices)) {
			vertices.reverse();
		}
		Vector2[] verts = new Vector2[vertices.size];
		for (int i = 0; i < verts.length; i++) {
			// Array.get returns the stored Vector2, so the outline's points are converted in place
			// rather than copied.
			verts[i] = vertices.get(i);
			verts[i].x -= sprite.getTexture().getWidth() / 2f;
			verts[i].y = sprite.getTexture().getHeight() / 2f - verts[i].y;
			verts[i].scl(sprite.getSpritesScaleFactor() / pixel2WorldRatio);
		}
		// Box2D copies the shape into the fixture, so the chain can be disposed right after
		// createFixture.
		chain.createLoop(verts);
		fixtureDef.shape = chain;
		boxBody.createFixture(fixtureDef);
		chain.dispose();
		return boxBody;
	}

	/**
	 * Same pixel-to-local mapping as the chain builder, but scaling first: with scale 0.5 and a
	 * 64x32 texture, size is (32, 16) and pixel (10, 4) becomes (5, 2), then (5 - 16, 8 - 2) =
	 * (-11, 6).
	 */
	private Body createPolygonBody(Box2dSprite sprite, BodyType bodyType, Array<Array<Vector2>> verticesSet, float x, float y,
			float angle, FixtureDef fixtureDef) {
		float scale = sprite.getSpritesScaleFactor() / pixel2WorldRatio;
		Vector2 size = new Vector2(scale * sprite.getTexture().getWidth(), scale * sprite.getTexture().getHeight());
		Array<PolygonShape> convexShapes = new Array<PolygonShape>(verticesSet.size);
		for (int i = 0; i < verticesSet.size; i++) {
			Array<Vector2> vertices = verticesSet.get(i);
			Vector2[] verts = new Vector2[vertices.size];
			for (int j = 0; j < vertices.size; j++) {
				// cpy keeps the caller's pieces in pixel units; only the copies are converted.
				Vector2 coords = vertices.get(j).cpy();
				coords.x *= scale;
				coords.y *= scale;
				coords.x -= size.x / 2f;
				coords.y = size.y / 2f - coords.y;
				verts[j] = coords;
			}
			PolygonShape poly = new PolygonShape();
			poly.set(verts);
			convexShapes.add(poly);
		}
		Body rigidBody = createShapesBody(bodyType, x, y, angle, convexShapes, fixtureDef);
		// Fixtures keep their own copies, so every temporary PolygonShape is disposed once the
		// body exists.
		for (int i = 0; i < convexShapes.size; i++) {
			convexShapes.get(i).dispose();
		}
		convexShapes.clear();
		return rigidBody;
	}

	/**
	 * Inverse of createPolygonBody's mapping, applied in place: with scale 0.5 and a 64x32
	 * texture, local (-11, 6) gives x = (-11 + 16) / 0.5 = 10 and y = (8 - 6) / 0.5 = 4. It
	 * returns null when no piece survives classifyPolygons. The new body takes the type, position
	 * and angle of the sprite's current body.
	 */
	private Body createBody(Box2dSprite sprite, Array<Vector2> outline, Array<Array<Vector2>> partition, FixtureDef fixtureDef) {
		float scale = sprite.getSpritesScaleFactor() / pixel2WorldRatio;
		for (int j = 0; j < outline.size; j++) {
			Vector2 coords = outline.get(j);
			coords.x += sprite.getTexture().getWidth() / 2f * scale;
			coords.y = sprite.getTexture().getHeight() / 2f * scale - coords.y;
			coords.x /= scale;
			coords.y /= scale;
		}
		Array<Vector2> outline2 = new Array<Vector2>(outline.size);
		for (int i = 0; i < outline.size; i++) {
			outline2.add(outline.get(i).cpy());
		}
		if (!BayazitDecomposer.IsCounterClockWise(outline)) {
			outline.reverse();
		}
		Array<Array<Vector2>> polygons = null;
		// Given pieces are converted and used directly; the outline then only gets its winding
		// fixed. Without pieces, the converted outline is decomposed instead.
		if (partition != null) {
			for (int i = 0; i < partition.size; i++) {
				Array<Vector2> vertices = partition.get(i);
				for (int j = 0; j < vertices.size; j++) {
					Vector2 coords = vertices.get(j);
					coords.x += sprite.getTexture().getWidth() / 2f * scale;
					coords.y = sprite.getTexture().getHeight() / 2f * scale - coords.y;
					coords.x /= scale;
					coords.y /= scale;
				}
			}
			polygons = partition;
		} else {
			polygons = convexPartition(outline);
		}
		if (classifyPolygons(polygons) == -1) {
			return null;
		}

		Body spriteBody = sprite.getBody();
		return createPolygonBody(sprite, spriteBody.getType(), polygons, spriteBody.getPosition().x, spriteBody.getPosition()
				.y, spriteBody.getAngle(), fixtureDef);
	}

	/**
	 * One fixture per convex shape, reusing the same FixtureDef and swapping only its shape. The
	 * caller still owns and disposes the shapes.
	 */
	private Body createShapesBody(BodyType bodyType, float x, float y, float angle, Array<PolygonShape> convexShapes, FixtureDef fixtureDef) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.x = x;
		bodyDef.position.y = y;
		bodyDef.angle = angle;
		bodyDef.allowSleep = true;
		bodyDef.awake = true;
		bodyDef.active = true;
		bodyDef.fixedRotation = false;
		bodyDef.active = true;
		bodyDef.bullet = false;
		Body rigidBody = world.createBody(bodyDef);
		for (int i = 0; i < convexShapes.size; i++) {
			fixtureDef.shape = convexShapes.get(i);
			rigidBody.createFixture(fixtureDef);
		}
		return rigidBody;
	}

	/**
	 * Reverses the input outline in place when it is not counter-clockwise. Any piece the
	 * decomposer reports as counter-clockwise is reversed, so pieces leave with the opposite
	 * winding.
	 */
	private static Array<Array<Vector2>> convexPartition(Array<Vector2> outline) {
		if (!BayazitDecomposer.IsCounterClockWise(outline)) {
			outline.reverse();
		}
		Array<Array<Vector2>> polygons = null;
		try {
			polygons = BayazitDecomposer.ConvexPartition(outline);
			for (int i = 0; i < polygons.size; i++) {
				Array<Vector2> verticesSet = polygons.get(i);
				if (BayazitDecomposer.IsCounterClockWise(verticesSet)) {
					verticesSet.reverse();
				}
			}
		} catch (Exception e) {
			// Any failure in the decomposer yields no pieces rather than a partial list.
			polygons = new Array<Array<Vector2>>();
		}
		return polygons;
	}

	/**
	 * cutWorld clears this after the first ray cast and returns null if it is true after the
	 * second.
	 */
	boolean occluded = false;
	
	/**
	 * Linear scan; a null polygon is ignored and nothing is added.
	 */
	private static void addUnique(Array<Vector2> polygon, Vector2 p) {
		if (polygon != null) {
			Iterator<Vector2> it = polygon.iterator();
			while (it.hasNext()) {
				// Points closer than Box2D's linear slop (0.005) count as one: chain loops reject them.
				if (p.dst2(it.next()) <= 0.005f * 0.005f) {
					return;
				}
			}
			polygon.add(p);
		}
	}

	/**
	 * Drops pieces under 5 square units and returns -1 when none remain, 0 when the summed area is
	 * at most 1000, else 1. Areas of removed pieces still count: pieces of 3, 400 and 700 leave
	 * two pieces and a total of 1103, so the result is 1. The list is modified in place.
	 */
	private static short classifyPolygons(Array<Array<Vector2>> polygons) {
		float totalArea = 0f;
		for (int i = 0; i < polygons.size;) {
			Array<Vector2> verticesSet = polygons.get(i);
			float area = Math.abs(BayazitDecomposer.GetSignedArea(verticesSet));
			totalArea += area;
			if (area < 5f) {
				// the next polygon moves into this index
				polygons.removeIndex(i);
				continue;
			}
			i++;
		}
		if (polygons.size == 0) {
			return -1;
		}
		if (totalArea <= 1000f) {
			return 0;
		}
		return 1;
	}

	public static Array<Vector2> create_sprite_OUTLINE(Texture texture) {
		TextureData textureData = texture.getTextureData();
		// Pixel data is only readable once the TextureData has been prepared.
		if (!textureData.isPrepared()) {
			textureData.prepare();
		}
		Pixmap pMap = textureData.consumePixmap();
		int[] pixelsAsArray;
		int pixMapWidth = pMap.getWidth();
		int pixMapHeight = pMap.getHeight();
		{
			// Row-major copy: with width 64, pixel (3, 2) lands at index 3 + 2 * 64 = 131.
			pixelsAsArray = new int[pixMapWidth * pixMapHeight];
			for (int y = 0; y < pixMapHeight; y++) {
				for (int x = 0; x < pixMapWidth; x++) {
					pixelsAsArray[x + (y * pixMapWidth)] = pMap.getPixel(x, y);// 获取像素点的RGBA值
				}
			}
			// The pixmap is disposed only when the texture data says the consumer owns it.
			if (textureData.disposePixmap()) {
				pMap.dispose();
			}
		}
		Array<Vector2> outline = null;
		// A converter failure is logged and leaves outline null.
		try {
			outline = TextureConverter.createPolygon(pixelsAsArray, pixMapWidth, pixMapHeight);
		} catch (Exception e) {
			Gdx.app.log(Game.class.toString(), e.getMessage());
		}
		if (!BayazitDecomposer.IsCounterClockWise(outline)) {
			outline.reverse();
		}
		return outline;
	}

	/**
	 * Decomposition and the area check run before any body is made, so an outline with no piece of
	 * area 5 or more returns null. A shape type other than Chain or Polygon returns a sprite whose
	 * body is null.
	 */
	public Box2dSprite createBox2dSprite(String spriteImage, float scaleFactor, BodyType bodyType, Shape.Type shapeType,
			float x, float y, float angle, FixtureDef fixtureDef) {
		Box2dSprite box2dSprite = new Box2dSprite(this, spriteImage, scaleFactor);
		// Besides producing pieces, this call turns the sprite's own outline counter-clockwise
		// before createChainBody reads it.
		Array<Array<Vector2>> polygons = convexPartition(box2dSprite.getOutline());
		if (classifyPolygons(polygons) == -1) {
			return null;
		}
		box2dSprite.setShapeType(shapeType);
		Body rigidBody = null;
		if (shapeType == Shape.Type.Chain) {
			rigidBody = createChainBody(box2dSprite, bodyType, x, y, angle, fixtureDef);
		} else if (shapeType == Shape.Type.Polygon) {
			rigidBody = createPolygonBody(box2dSprite, bodyType, polygons, x, y, angle, fixtureDef);
		}
		if (rigidBody != null) {
			// Storing the sprite as user data lets cutWorld recover it from any hit body.
			rigidBody.setUserData(box2dSprite);
		}
		box2dSprite.setBody(rigidBody);
		return box2dSprite;
	}

	/**
	 * Same flow as the other overload; only the Box2dSprite constructor differs.
	 */
	public Box2dSprite createBox2dSprite(String spriteName, int action, float scaleFactor, BodyType bodyType, Shape.Type shapeType,
			float x, float y, float angle, FixtureDef fixtureDef) {
		Box2dSprite box2dSprite = new Box2dSprite(this, spriteName, action, scaleFactor);
		Array<Array<Vector2>> polygons = convexPartition(box2dSprite.getOutline());
		if (classifyPolygons(polygons) == -1) {
			return null;
		}
		box2dSprite.setShapeType(shapeType);
		Body rigidBody = null;
		if (shapeType == Shape.Type.Chain) {
			rigidBody = createChainBody(box2dSprite, bodyType, x, y, angle, fixtureDef);
		} else if (shapeType == Shape.Type.Polygon) {
			rigidBody = createPolygonBody(box2dSprite, bodyType, polygons, x, y, angle, fixtureDef);
		}
		if (rigidBody != null) {
			rigidBody.setUserData(box2dSprite);
		}
		box2dSprite.setBody(rigidBody);
		return box2dSprite;
	}

	/**
	 * Builds one static mesh per polygon from body-local points. With scaleFactor 0.5 and a 64x32
	 * texture, local (-11, 6) is pixel (-22, 12), giving u = (-22 + 32) / 64 = 0.15625 and v = (16
	 * - 12) / 32 = 0.125. That matches pixel (10, 4) of the image.
	 */
	public Mesh[] create_TextureMeshs(Array<Vector2> outline, Texture texture, float scaleFactor, boolean partition) {
		Array<Array<Vector2>> polygons = null;
		if (partition) {
			polygons = convexPartition(outline);
		}else{
			polygons = new Array<Array<Vector2>>();
			polygons.add(outline);
		}
		Mesh[] meshs = new Mesh[polygons.size];
		for (int meshIndex = 0; meshIndex < polygons.size; meshIndex++) {
			Array<Vector2> vertices = polygons.get(meshIndex);
			// usage 0: position, usage 3: texture coordinates
			Mesh mesh = new Mesh(true, outline.size, outline.size, new VertexAttribute(0, 3,
					"a_position"), new VertexAttribute(3, 2, "a_texCoord0"));
			// Five floats per vertex: x, y, z = 0, then u, v.
			float[] meshVertices = new float[vertices.size * 5];
			short[] indices = new short[vertices.size];
			for (int i = 0; i < vertices.size; i++) {
				Vector2 vector2 = vertices.get(i);
				meshVertices[i * 5] = vector2.x / scaleFactor;
				meshVertices[i * 5 + 1] = vector2.y / scaleFactor;
				meshVertices[i * 5 + 2] = 0;
				meshVertices[i * 5 + 3] = (vector2.x / scaleFactor + texture.getWidth() / 2f) / texture.getWidth();
				meshVertices[i * 5 + 4] = ((texture.getHeight() / 2f - vector2.y / scaleFactor)) / texture.getHeight();
				// Indices simply list the vertices in outline order; short indices cap a piece at
				// 32767 vertices.
				indices[i] = (short) i;
			}
			mesh.setVertices(meshVertices);
			mesh.setIndices(indices);
			meshs[meshIndex] = mesh;
		}
		return meshs;
	}

	/**
	 * Splits a closed polygon using intersections taken in pairs (0,1), (2,3) and so on. For
	 * square (0,0),(10,0),(10,10),(0,10) with I0 = (5,0) and I1 = (5,10), the walk starts after I0
	 * and collects [I0,(10,0),(10,10),I1]. It then collects [I1,(0,10),(0,0),I0] as the final
	 * piece. Fewer than two intersections, or none on a non-closing edge, give null.
	 */
	public FastList<Array<Vector2>> cutPolygon(Array<Vector2> polygon, FastList<Vector2> intersections) {
		if (intersections.size() < 2) {
			return null;
		}
		Array<Vector2> current = new Array<Vector2>();
		// 先与指定线段形成公共点
		int startIntersectionIndex = -1;
		// Starting at 0 rather than -1 treats the piece begun at the first intersection as open
		// and in pair 0.
		int activeIndex = 0;
		int vSize = polygon.size;
		// This first pass skips the closing edge from the last vertex back to vertex 0.
		for (int i = 0; i < vSize - 1; i++) {
			Vector2 p1, p2;
			p1 = polygon.get(i);
			p2 = polygon.get(i + 1);
			for (Vector2 intersection : intersections) {
				if (Intersector.distanceSegmentPoint(p1, p2, intersection) < 0.001f) {
					startIntersectionIndex = i + 1;
					addUnique(current, intersection.cpy());
					break;
				}
			}
			if (startIntersectionIndex != -1) {
				break;
			}
		}
		if (startIntersectionIndex == -1) {
			return null;
		}

		FastList<Array<Vector2>> subPolygons = new FastList<Array<Vector2>>();
		Array<Vector2> previous = null;
		for (int i = 0; i < vSize; i++) {
			// Walks every edge once, starting from the vertex after the first intersected edge and
			// wrapping with modulo.
			Vector2 p1 = polygon.get((i + startIntersectionIndex) % vSize);
			Vector2 p2 = polygon.get((i + startIntersectionIndex + 1) % vSize);
			if (current != null) {
				addUnique(current, p1);
			}
			// -1 means the walk is between pairs, so vertices also go to the piece kept in
			// previous.
			if (activeIndex == -1) {
				if (previous != null) {
					addUnique(previous, p1);
				}
			}
			for (int j = 0; j < intersections.size(); j++) {
				if (Intersector.distanceSegmentPoint(p1, p2, intersections.get(j)) < 0.001f) {
					// Only the first intersection found on an edge is handled, because of the
					// break below.
					if (activeIndex == -1) {
						current = new Array<Vector2>();
						addUnique(current, intersections.get(j).cpy());
						addUnique(previous, intersections.get(j).cpy());
						activeIndex = j;
					} else {
						// j / 2 gives the pair number, so 2 and 3 share pair 1. A different pair
						// starts a nested piece; the same pair closes current and returns to
						// previous.
						if (j / 2 != activeIndex / 2) {
							Array<Vector2> next = new Array<Vector2>();
							addUnique(next, intersections.get(j).cpy());
							previous = current;
							current = next;
							activeIndex = j;
						} else {
							addUnique(current, intersections.get(j).cpy());
							subPolygons.add(current);
							current = null;
							if (previous == null) {
								previous = new Array<Vector2>();
							}
							addUnique(previous, intersections.get(j).cpy());
							activeIndex = -1;
						}
					}
					break;
				}
			}
		}
		// Whatever previous holds after the full walk is the last piece.
		subPolygons.add(previous);
		// 输出
		return subPolygons;
	}

	/**
	 * These collections are reused across cutWorld calls, cleared or created at its start, and
	 * read after the query and ray-cast callbacks, which receive this manager.
	 */
	Array<Body> insideBodies;
	Array<Body> hitBodies;
	Array<Fixture> hitFixtures;
	Array<Vector2> hitPoints;
	IntMap<Vector2> hitPointMap;
	FastMap<Fixture, FastList<Vector2>> chainCuts;
	Vector3 tempPoint;

	/**
	 * Returns null when the cut is rejected, otherwise the invalidated original sprites at the
	 * front followed by the new pieces. The list is empty when nothing was hit.
	 */
	public FastList<Box2dSprite> cutWorld(Vector2 p1, Vector2 p2, final Collection<Body> excludeBodies, final boolean existOcclusion) {
		FastList<Box2dSprite> fastList = new FastList<Box2dSprite>();
		{
			if (hitBodies == null) {
				hitBodies = new Array<Body>();
			} else {
				hitBodies.clear();
			}
			if (hitFixtures == null) {
				hitFixtures = new Array<Fixture>();
			} else {
				hitFixtures.clear();
			}
			if (hitPoints == null) {
				hitPoints = new Array<Vector2>();
			} else {
				hitPoints.clear();
			}
			if (hitPointMap == null) {
				hitPointMap = new IntMap<Vector2>();
			} else {
				hitPointMap.clear();
			}
			if (insideBodies == null) {
				insideBodies = new Array<Body>();
			} else {
				insideBodies.clear();
			}
			if (chainCuts == null) {
				chainCuts = new FastMap<Fixture, FastList<Vector2>>();
			} else {
				chainCuts.clear();
			}
			// QueryCallback
			tempPoint = new Vector3();
			// Queries a 0.2 by 0.2 box around each cut endpoint.
			for (int b = 0; b <= 1; b++) {
				if (b == 0) {
					tempPoint.set(p1.x, p1.y, 0);
				} else {
					tempPoint.set(p2.x, p2.y, 0);
				}
				world.QueryAABB(new PointQueryCallback(this, excludeBodies), tempPoint.x - 0.1f, tempPoint.y - 0.1f, tempPoint.x + 0.1f,
						tempPoint.y + 0.1f);
			}
			// 从p1找出交点
			world.rayCast(new RayHitCollector(this, excludeBodies, existOcclusion, p1), p1, p2);
			// Cleared here, so only a flag raised after this point rejects the cut.
			occluded = false;
			// 从p2找出交点
			world.rayCast(new RayVertexCollector(this, excludeBodies, existOcclusion), p2, p1);

			if (occluded) {
				return null;
			}

			// Each cut fixture needs exactly one point from each cast. A mismatch in count rejects
			// the cut before any body changes.
			if (hitPoints.size != hitPointMap.size) {
				return null;
			}

			// 每当剪切线穿过一个夹具时，应该会剪切成两部分
			if (hitFixtures.size != hitPointMap.size) {
				return null;
			}

			// 剪切线条不能穿过内部物体（可以先与内部物体发生公共碰撞
			for (int i = 0; i < hitBodies.size; i++) {
				Body body1 = hitBodies.get(i);
				for (int j = 0; j < insideBodies.size; j++) {
					Body body2 = insideBodies.get(j);
					if (body1 == body2) {
						return null;
					}
				}
			}

			Vector2 cutStart = new Vector2();
			Vector2 cutEnd = new Vector2();

			for (int i = 0; i < hitBodies.size; i++) {
				Body body = hitBodies.get(i);
				Box2dSprite box2dSprite = (Box2dSprite) body.getUserData();
				// Endpoints in this body's local frame, so they compare directly with fixture
				// vertices.
				Vector2 startPosition = body.getLocalPoint(p1).cpy();
				Vector2 endPosition = body.getLocalPoint(p2).cpy();
				Array<Fixture> subFixtures1 = new Array<Fixture>();
				Array<Fixture> subFixtures2 = new Array<Fixture>();

				boolean found;
				// Whole fixtures go to a side by the sign of the cross product of (end - start)
				// with (vertex - start), using their first vertex off the line. With start (0,0)
				// and end (1,0), vertex (0,-2) gives -2, side one, and vertex (0,3) gives 3, side
				// two. A fixture lying wholly on the line joins neither side.
				for (Fixture bodyFixture : body.getFixtureList()) {
					found = false;
					for (int l = 0; l < hitFixtures.size; l++) {
						if (hitFixtures.get(l) == bodyFixture) {
							found = true;
							break;
						}
					}
					if (!found) {
						// Every fixture on a cut body is read as a polygon.
						PolygonShape subShape = (PolygonShape) bodyFixture.getShape();
						Vector2 position2 = new Vector2(0, 0);
						for (int l = 0; l < subShape.getVertexCount(); l++) {
							subShape.getVertex(l, position2);
							float result = (endPosition.x - startPosition.x) * (position2.y - startPosition.y) - (endPosition.y - startPosition.y) * (position2.x - startPosition.x);
							if (result < 0) {
								subFixtures1.add(bodyFixture);
								break;
							} else if (result > 0) {
								subFixtures2.add(bodyFixture);
								break;
							}
						}
					}
				}
				Array<Array<Vector2>> subVertices1 = new Array<Array<Vector2>>();
				Array<Array<Vector2>> subVertices2 = new Array<Array<Vector2>>();

				// hitPoints[j] pairs with key j + 1 in hitPointMap, both belonging to
				// hitFixtures[j].
				for (int j = 0; j < hitFixtures.size; j++) {
					Fixture fixture = hitFixtures.get(j);
					if (fixture.getBody() != body) {
						continue;
					}
					fixture.testPoint(hitPoints.get(j).x, hitPoints.get(j).y);
					fixture.testPoint(hitPointMap.get(j + 1).x, hitPointMap.get(j + 1).y);
					cutStart.set(body.getLocalPoint(hitPoints.get(j)));
					cutEnd.set(body.getLocalPoint(hitPointMap.get(j + 1)));

					PolygonShape subShape = (PolygonShape) fixture.getShape();
					Vector2 verts[] = new Vector2[subShape.getVertexCount()];
					Array<Vector2> vertices = new Array<Vector2>(verts.length);// 多边形的顶点
					for (int l = 0; l < verts.length; l++) {
						verts[l] = new Vector2(0, 0);
						subShape.getVertex(l, verts[l]);
						vertices.add(verts[l]);
					}
					Array<Vector2> first = new Array<Vector2>();
					Array<Vector2> second = new Array<Vector2>();
					// Splits the fixture polygon at the local cut segment into two vertex lists.
					BoxCutter.SplitShape(vertices, cutStart, cutEnd, 0, first, second);
					for (int m = 1; m <= 2; m++) {
						Array<Vector2> part = null;
						if (m == 1) {
							part = first;
						} else {
							part = second;
						}
						Array<Array<Vector2>> decompose = new Array<Array<Vector2>>();
						decompose.add(part);
						// Parts with more vertices than the decomposer's limit are broken into
						// convex pieces first.
						if (part.size > BayazitDecomposer.MaxPolygonVertices) {
							decompose = convexPartition(part);
						}
						for (Array<Vector2> piece : decompose) {
							part = piece;
							// Each piece goes to a side by the same cross-product test as whole
							// fixtures.
							for (int l = 0; l < part.size; l++) {
								Vector2 point2 = part.get(l);
								float result = (endPosition.x - startPosition.x) * (point2.y - startPosition.y) - (endPosition.y - startPosition.y) * (point2.x - startPosition.x);
								if (result < 0) {
									subVertices1.add(part);
									break;
								} else if (result > 0) {
									subVertices2.add(part);
									break;
								}
							}
						}
					}
				}
				// Uncut fixtures are added whole to their side, with vertices in local units.
				for (int s = 0; s < subFixtures1.size; s++) {
					PolygonShape subShape = (PolygonShape) subFixtures1.get(s).getShape();
					Vector2 verts[] = new Vector2[subShape.getVertexCount()];
					Array<Vector2> vertices = new Array<Vector2>(verts.length);
					for (int l = 0; l < verts.length; l++) {
						verts[l] = new Vector2(0, 0);
						subShape.getVertex(l, verts[l]);
						vertices.add(verts[l]);
					}
					subVertices1.add(vertices);
				}
				for (int s = 0; s < subFixtures2.size; s++) {
					PolygonShape subShape = (PolygonShape) subFixtures2.get(s).getShape();
					Vector2 verts[] = new Vector2[subShape.getVertexCount()];
					Array<Vector2> vertices = new Array<Vector2>(verts.length);
					for (int l = 0; l < verts.length; l++) {
						verts[l] = new Vector2(0, 0);
						subShape.getVertex(l, verts[l]);
						vertices.add(verts[l]);
					}
					subVertices2.add(vertices);
				}
				Array<Vector2> outline = null;
				Fixture mainFixutre = null;
				float x = 0;
				float y = 0;
				float angle = 0;
				// 生成新圖形
				{
					// Side one's pieces are merged, skipping exactly equal points, and wrapped in
					// a convex hull that becomes the new outline.
					if (subVertices1.size > 0) {
						int length = 0;
						for (int k = 0; k < subVertices1.size; k++) {
							Array<Vector2> verticesSet = subVertices1.get(k);
							length += verticesSet.size;
						}
						Array<Vector2> outline1 = new Array<Vector2>(length);
						for (int k = 0; k < subVertices1.size; k++) {
							Array<Vector2> verticesSet = subVertices1.get(k);
							for (int l = 0; l < verticesSet.size; l++) {
								Vector2 vertex = verticesSet.get(l);
								boolean found2 = false;
								for (int k2 = 0; k2 < outline1.size; k2++) {
									Vector2 vertex2 = outline1.get(k2);
									if (vertex2.x == vertex.x && vertex2.y == vertex.y) {
										found2 = true;
										break;
									}
								}
								if (!found2) {
									outline1.add(vertex);
								}
							}
						}
						outline = BoundingPolygon.createGiftWrapConvexHull(outline1);
						if (outline != null) {
							// Material and collision filter are copied from the original body's
							// first fixture.
							mainFixutre = box2dSprite.getBody().getFixtureList().get(0);
							// Meshes are built before createBody, because createBody converts the
							// same hull points to pixel units in place.
							Mesh[] meshs = create_TextureMeshs(outline, box2dSprite.getTexture(), box2dSprite.getSpritesScaleFactor() / pixel2WorldRatio, false);
							FixtureDef fixtureDef = new FixtureDef();
							fixtureDef.restitution = mainFixutre.getRestitution();
							Filter filterData = mainFixutre.getFilterData();
							fixtureDef.filter.groupIndex = filterData.groupIndex;
							fixtureDef.filter.categoryBits = filterData.categoryBits;
							fixtureDef.filter.maskBits = filterData.maskBits;
							fixtureDef.density = mainFixutre.getDensity();
							fixtureDef.friction = mainFixutre.getFriction();
							fixtureDef.isSensor = mainFixutre.isSensor();

							x = body.getPosition().x;
							y = body.getPosition().y;
							angle = body.getAngle();
							// Rigid Body
							Body body2 = createBody(box2dSprite, outline, subVertices1, fixtureDef);
							if (body2 != null) {
								Box2dSprite box2dSprite2 = box2dSprite.clone();
								box2dSprite2.setMeshs(meshs);
								body2.setUserData(box2dSprite2);
								box2dSprite2.setBody(body2);
								fastList.add(box2dSprite2);
							} else {
								// A rejected piece frees the meshes already built for it.
								for (Mesh m : meshs) {
									m.dispose();
								}
							}
						}
					}
				}
				// 生成新圖形
				{
					// Side two repeats side one, but gathers vertices without the duplicate check.
					if (subVertices2.size > 0) {
						int length = 0;
						for (int k = 0; k < subVertices2.size; k++) {
							Array<Vector2> verticesSet = subVertices2.get(k);
							length += verticesSet.size;
						}
						Array<Vector2> outline2 = new Array<Vector2>(length);
						for (int k = 0; k < subVertices2.size; k++) {
							Array<Vector2> verticesSet = subVertices2.get(k);
							for (int l = 0; l < verticesSet.size; l++) {
								Vector2 vertex = verticesSet.get(l);
								outline2.add(vertex);
							}
						}
						outline = BoundingPolygon.createGiftWrapConvexHull(outline2);
						if (outline != null) {
							mainFixutre = box2dSprite.getBody().getFixtureList().get(0);

							Mesh[] meshs = create_TextureMeshs(outline, box2dSprite.getTexture(), box2dSprite.getSpritesScaleFactor() / pixel2WorldRatio, false);

							FixtureDef fixtureDef = new FixtureDef();
							fixtureDef.restitution = mainFixutre.getRestitution();
							Filter filterData = mainFixutre.getFilterData();
							fixtureDef.filter.groupIndex = filterData.groupIndex;
							fixtureDef.filter.categoryBits = filterData.categoryBits;
							fixtureDef.filter.maskBits = filterData.maskBits;
							fixtureDef.density = mainFixutre.getDensity();
							fixtureDef.friction = mainFixutre.getFriction();
							fixtureDef.isSensor = mainFixutre.isSensor();
							x = body.getPosition().x;
							y = body.getPosition().y;
							angle = body.getAngle();
							// Rigid Body
							Body body2 = createBody(box2dSprite, outline, subVertices2, fixtureDef);
							if (body2 != null) {
								Box2dSprite box2dSprite2 = box2dSprite.clone();
								box2dSprite2.setMeshs(meshs);
								body2.setUserData(box2dSprite2);
								box2dSprite2.setBody(body2);
								fastList.add(box2dSprite2);
							} else {
								for (Mesh m : meshs) {
									m.dispose();
								}
							}
						}
					}
				}
				// The original sprite is invalidated and moved to the front of the result.
				box2dSprite = (Box2dSprite) body.getUserData();
				box2dSprite.invalidate(false);
				fastList.addFirst(box2dSprite);
			}
			// Each chain fixture carries its own list of intersection points.
			for (Fixture fixture : chainCuts.keySet()) {
				Body body = fixture.getBody();
				Box2dSprite box2dSprite = (Box2dSprite) body.getUserData();
				Array<Vector2> vertices2 = new Array<Vector2>();
				FastList<Vector2> intersections = chainCuts.get(fixture);
				ChainShape chain = (ChainShape) fixture.getShape();
				int vertexCount = chain.getVertexCount();
				for (int i = 0; i < vertexCount; i++) {
					Vector2 vertex2 = new Vector2();
					chain.getVertex(i, vertex2);
					vertices2.add(vertex2);
				}
				// An endpoint inside the loop drops the intersection at that end of the list,
				// leaving the rest in pairs for cutPolygon.
				if (Intersector.isPointInPolygon(vertices2, body.getLocalPoint(p1))) {
					intersections.remove(0);
				}
				if (Intersector.isPointInPolygon(vertices2, body.getLocalPoint(p2))) {
					intersections.remove(intersections.size() - 1);
				}
				FastList<Array<Vector2>> cutted = cutPolygon(vertices2, intersections);
				if (cutted != null) {
					for (Array<Vector2> verticesSet : cutted) {
						if (!BayazitDecomposer.IsCounterClockWise(verticesSet)) {
							verticesSet.reverse();
						}
						// Chain pieces may be concave, so their meshes are decomposed into convex
						// parts.
						Mesh[] meshs = create_TextureMeshs(verticesSet, box2dSprite.getTexture(), box2dSprite.getSpritesScaleFactor() / pixel2WorldRatio, true);

						FixtureDef fixtureDef = new FixtureDef();
						fixtureDef.restitution = fixture.getRestitution();
						Filter filterData = fixture.getFilterData();
						fixtureDef.filter.groupIndex = filterData.groupIndex;
						fixtureDef.filter.categoryBits = filterData.categoryBits;
						fixtureDef.filter.maskBits = filterData.maskBits;
						fixtureDef.density = fixture.getDensity();
						fixtureDef.friction = fixture.getFriction();
						fixtureDef.isSensor = fixture.isSensor();

						Box2dSprite box2dSprite2 = box2dSprite.clone();
						box2dSprite2.setMeshs(meshs);
						box2dSprite2.setOutline(verticesSet);
						// The piece outline is already in body-local units and is used directly as
						// the chain loop, at the original body's transform.
						Body body2 = generateChain_SubBody(box2dSprite2, body.getType(), body.getPosition().x, body.getPosition().y, body.getAngle(), fixtureDef);
						if (body2 != null) {
							body2.setUserData(box2dSprite2);
							box2dSprite2.setBody(body2);
							fastList.add(box2dSprite2);
						}
					}
					// The original sprite is only invalidated when cutPolygon produced pieces.
					box2dSprite = (Box2dSprite) body.getUserData();
					box2dSprite.invalidate(false);
					fastList.addFirst(box2dSprite);
				}
			}
			return fastList;
		}
	}

	/**
	 * Like createChainBody, but the outline is taken as body-local world units with no pixel
	 * conversion; only its winding is fixed.
	 */
	public Body generateChain_SubBody(Box2dSprite box2dSprite, BodyType bodyType, float x, float y, float angle, FixtureDef fixtureDef) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.x = x;
		bodyDef.position.y = y;
		bodyDef.angle = angle;

		Body boxBody = world.createBody(bodyDef);

		ChainShape chain = new ChainShape();
		Array<Vector2> vertices = box2dSprite.getOutline();
		if (!BayazitDecomposer.IsCounterClockWise(vertices)) {
			vertices.reverse();
		}
		Vector2[] verts = new Vector2[vertices.size];
		for (int i = 0; i < verts.length; i++) {
			verts[i] = vertices.get(i);
		}
		chain.createLoop(verts);
		fixtureDef.shape = chain;
		boxBody.createFixture(fixtureDef);
		chain.dispose();
		return boxBody;
	}

	/**
	 * Turns each fixture of a multi-fixture body into its own sprite and body at the same
	 * transform. Returns null for bodies with at most one fixture.
	 */
	public FastList<Box2dSprite> generateSubSprites(Box2dSprite box2dSprite) {
		Body body = box2dSprite.getBody();
		Array<Fixture> fixtures = body.getFixtureList();
		if (fixtures.size > 1) {
			FastList<Box2dSprite> fastList = new FastList<Box2dSprite>();
			for (Fixture fixture : fixtures) {
				PolygonShape subShape = (PolygonShape) fixture.getShape();
				Vector2 verts[] = new Vector2[subShape.getVertexCount()];
				Array<Vector2> verticesSet = new Array<Vector2>(verts.length);// 多边形的顶点
				for (int l = 0; l < verts.length; l++) {
					verts[l] = new Vector2(0, 0);
					subShape.getVertex(l, verts[l]);
					verticesSet.add(verts[l]);
				}
				// Reversal puts the fixture vertices in the winding used for meshes and
				// createBody.
				verticesSet.reverse();
				// The mesh must come first, because createBody converts verticesSet to pixel units
				// in place.
				Mesh[] meshs = create_TextureMeshs(verticesSet, box2dSprite.getTexture(), box2dSprite.getSpritesScaleFactor() / pixel2WorldRatio, false);

				FixtureDef fixtureDef = new FixtureDef();
				fixtureDef.restitution = fixture.getRestitution();
				Filter filterData = fixture.getFilterData();
				fixtureDef.filter.groupIndex = filterData.groupIndex;
				fixtureDef.filter.categoryBits = filterData.categoryBits;
				fixtureDef.filter.maskBits = filterData.maskBits;
				fixtureDef.density = fixture.getDensity();
				fixtureDef.friction = fixture.getFriction();
				fixtureDef.isSensor = fixture.isSensor();

				float x = body.getPosition().x;
				float y = body.getPosition().y;
				float angle = body.getAngle();
				// A null partition makes createBody decompose and filter this outline itself.
				Body body2 = createBody(box2dSprite, verticesSet, null, fixtureDef);
				if (body2 != null) {
					Box2dSprite box2dSprite2 = box2dSprite.clone();
					box2dSprite2.setMeshs(meshs);
					body2.setUserData(box2dSprite2);
					box2dSprite2.setBody(body2);
					// The source sprite is invalidated on each successful piece.
					box2dSprite.invalidate(false);
					fastList.add(box2dSprite2);
				} else {
					for (Mesh m : meshs) {
						m.dispose();
					}
				}
			}
			return fastList;
		}
		return null;
	}

	public float getPixel2WorldRatio() {
		return pixel2WorldRatio;
	}

	public World getWorld() {
		return world;
	}
}
