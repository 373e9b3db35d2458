/*
 * Provides an editing mode for the game scene. The user picks a body with the pointer and drags it
 * with a Box2D mouse joint anchored on the ground body, changes its type or rotation lock with
 * keys, deletes it, adds new bodies from a typed text line, and writes every non-ground actor out
 * as a Lua script. Typed entries are parsed into Lua tables and queued in ltBodys, and update
 * drains that queue before stepping the base scene, so bodies are built inside update and not in
 * the text-input callback. hitBody and mouseJoint are shared by the touch and key handlers:
 * touchDown sets them, touchDragged moves the joint target, and touchUp or DEL clears them.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.GameCharacter;
import cn.zaldelor.game.game.Ground;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.lua.vm.LuaTableImpl;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;

import javolution.util.FastList;

public class GameScene4Edit extends GameScene {
    public static final boolean DEBUG = false;

	protected Box2DDebugRenderer renderer;
	protected OrthographicCamera boxCam;

	Vector2 target = new Vector2();
	Vector3 testPoint = new Vector3();
	MouseJoint mouseJoint;
	Body hitBody;
	/**
	 * Skips fixtures of the ground body so the ground can never be picked. Returning false on the
	 * first fixture that really contains testPoint stops the query there; returning true keeps it
	 * searching.
	 */
	QueryCallback callback = new QueryCallback() {
		@Override
		public boolean reportFixture (Fixture fixture) {
			if(ground == null || fixture.getBody()!=ground.getBody()){
				if (fixture.testPoint(testPoint.x, testPoint.y)) {
					hitBody = fixture.getBody();
					return false;
				}
			}
			return true;
		}
	};

	/**
	 * Holds the pending body tables from createBody(String), with one entry per requested copy, so
	 * the same table may appear several times.
	 */
	private Collection<LuaTable> ltBodys = new FastList<LuaTable>().shared();

	/**
	 * After the base class builds the actor, copies the prop name from "prop_str" onto it so that
	 * export can write the name back out.
	 */
	@Override
	public GameCharacter createBody(LuaTable ltBody) {
		GameCharacter actor = super.createBody(ltBody);
		if(actor!=null){
			actor.setProp(BaseLib.rawTostring(ltBody.rawget("prop_str")));
		}
		return actor;
	}

	/**
	 * Builds every queued body with rotation locked and only then empties the queue, so each
	 * duplicate entry yields its own actor.
	 */
	@Override
	public void update (float deltaTime) {
		for(LuaTable ltBody : ltBodys){
			GameCharacter actor = createBody(ltBody);
			if(actor!=null){
				actor.getBody().setFixedRotation(true);
			}
		}
		ltBodys.clear();
		super.update(deltaTime);
	}
	
	@Override
	public void render(float deltaTime) {
		super.render(deltaTime);
	}
	
	/**
	 * Converts the screen point to world units and queries a box reaching 0.01 to each side of it.
	 * If a non-ground body is hit and a ground body exists, it is joined to the ground with a
	 * mouse joint whose force limit scales with its mass, for example 2000 for a 2 kg body.
	 * Otherwise the event falls through to the base handler.
	 */
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		testPoint.set(x, y, 0);
		cam.unproject(testPoint);
		// world units are 1/100 of camera units
		testPoint.scl(1f/PIXEL_TO_WORLD_RATIO);
		hitBody = null;
		world.QueryAABB(callback, testPoint.x - 0.01f, testPoint.y - 0.01f, testPoint.x + 0.01f, testPoint.y + 0.01f);
		if (hitBody != null && ground != null && ground.getBody()!=null) {
			MouseJointDef def = new MouseJointDef();
			def.bodyA = ground.getBody();
			def.bodyB = hitBody;
			def.collideConnected = true;
			def.target.set(testPoint.x, testPoint.y);
			def.maxForce = 1000.0f * hitBody.getMass();

			mouseJoint = (MouseJoint)world.createJoint(def);
			// Box2D does not move a sleeping body, so it is woken for the joint to pull it at
			// once.
			hitBody.setAwake(true);
			return false;
		}		
		return super.touchDown(x, y, pointer, button);
	}
	
	/**
	 * While a joint exists, moves its target to the pointer using the same screen-to-world
	 * conversion as touchDown, reusing the target vector.
	 */
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		if (mouseJoint != null) {
			cam.unproject(testPoint.set(x, y, 0));
			testPoint.scl(1f/PIXEL_TO_WORLD_RATIO);
			mouseJoint.setTarget(target.set(testPoint.x, testPoint.y));
			return false;
		}
		return super.touchDragged(x, y, pointer);
	}
	
	/**
	 * Ending a drag destroys the joint and forgets the body, so later key edits need a new pick.
	 */
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {		
		if (mouseJoint != null) {
			world.destroyJoint(mouseJoint);
			mouseJoint = null;
			hitBody=null;
			return false;
		} 
		return super.touchUp(x, y, pointer, button);
	}

	/**
	 * Every key returns false, and R, S, D and DEL do nothing unless a body is currently picked.
	 */
	@Override
	public boolean keyDown (int keycode) {
		switch (keycode) {
		case Input.Keys.R: //fix or not 
			if(hitBody!=null){
				hitBody.setFixedRotation(!hitBody.isFixedRotation());
			}
			return false;
		case Input.Keys.S: //静态
			if(hitBody!=null){
				hitBody.setType(BodyDef.BodyType.StaticBody);
			}
			return false;
		case Input.Keys.D: //动态 
			if(hitBody!=null){
				hitBody.setType(BodyDef.BodyType.DynamicBody);
			}
			return false;
		// The joint is destroyed before the body, and both references are cleared so later drag or
		// release events never touch destroyed objects.
		case Input.Keys.DEL: //删除
			if(hitBody!=null){
				if(mouseJoint!=null){
					world.destroyJoint(mouseJoint);
				}
				destroyBody(hitBody);
				mouseJoint = null;
				hitBody=null;
			}
			return false;
		case Input.Keys.O: //导出
			export();
			return false;
		// The prompt describes the accepted text formats; the reply is parsed by
		// createBody(String).
		case Input.Keys.N:
			Gdx.input.getTextInput(new Input.TextInputListener(){
				@Override
				public void input (String text) {
					createBody(text);
				}
				@Override
				public void canceled () {}
			}, "请输入物体数据\n(物体形状，比例，属性，个数)  例： (BODY,0.6,CHILD_1,1)\n(矩形，宽度，高度，属性，个数)  例： (B,2,1,BRICK,1)\n(园，半径，属性，个数)  例：  (C,0.25,BRICK,1)\n(三角形，顶点，属性，个数)  例：  (T,(-0.25,-0.18),(0.25,-0.18),(0,0.32),BRICK,1)：", "", "");
			return false;
		// Clears the scene, then pushes a folder view opened on the game's current folder.
		case Input.Keys.BACK:
			clear();
        	IView view = new GameFolders();
        	((GameFolders)view).init(CloudCuttingGame.getInstance().getFolder());
        	CloudCuttingGame.getInstance().add(view);
			return false;
		}
		return false;
	}

	/**
	 * Overwrites out.lua on external storage with one table literal and one game.createBody call
	 * per non-ground actor. Sprite actors are written as BODY with their scale. Otherwise the
	 * first fixture decides the shape: a circle gives its radius, a 3-vertex polygon gives
	 * TRIANGLE with its vertices, and any other polygon gives BOX with the actor's width and
	 * height. Any error is printed, and the writer is still closed in finally.
	 */
	private void export() {
		BufferedWriter outWriter = null;
		try {
			outWriter = new BufferedWriter(new OutputStreamWriter(Gdx.files.external("out.lua").write(false)));
			for( GameCharacter actor : actors) {
				if(actor!=null && ! (actor instanceof Ground)){
					Body body = actor.getBody();
					StringBuffer sb = new StringBuffer();
					sb.append("--create Building\n");
					sb.append("body = {");
					if (actor.getSprite()!=null) {
						sb.append("shape=BODY,    scale=");
						sb.append(actor.getScale());
					}else{
						// Only the first fixture is inspected, so extra fixtures are not exported.
						Fixture fixture = body.getFixtureList().get(0);
						if(fixture.getType()==Shape.Type.Circle){
							sb.append("shape=CIRCLE,    radius=");
							sb.append(fixture.getShape().getRadius());
						} else {
							PolygonShape poly = (PolygonShape)fixture.getShape();
							int vertexCount = poly.getVertexCount();
							Vector2 vertex = new Vector2();
							if (vertexCount == 3) {
								sb.append("shape=TRIANGLE,    ");
								sb.append("vertices={");
								for (int i = 0; i < vertexCount; i++) {
									vertex.set(0,0);
									poly.getVertex(i, vertex);
									sb.append("{");
									sb.append(vertex.x);
									sb.append(",");
									sb.append(vertex.y);
									sb.append("},");
								}
								sb.append("}");
							}else{
								sb.append("shape=BOX,    ");
								sb.append("    w=");
								sb.append(actor.getWidth());
								sb.append(",");
								sb.append("    h=");
								sb.append(actor.getHeight());
							}
						}
					}
					sb.append(",");
					Vector2 pos = body.getPosition();
					sb.append("    x=");sb.append(pos.x);sb.append(",");
					sb.append("    y=");sb.append(pos.y);sb.append(",");
					sb.append("    type=");
					if(body.getType()==BodyDef.BodyType.DynamicBody){
						sb.append("DYNAMIC,");
					}else if(body.getType()==BodyDef.BodyType.StaticBody){
						sb.append("STATIC,");
					}else{
						sb.append("KINEMATIC,");
					}
					sb.append("    rotation=");
					// radians to degrees
					sb.append(MathUtils.radiansToDegrees * body.getAngle());
					if(actor.getSource() != null){
						sb.append(",    source=\"");sb.append(actor.getSource());sb.append("\"");
					}
					// The prop name is written without quotes, so running the script looks up the
					// global of that name, as createBody(String) does.
					sb.append("  ,    prop=");sb.append(actor.getProp());
					sb.append("  }\n");
					sb.append("game.createBody(body)\n\n");
					outWriter.write(sb.toString());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (IOException e) {}
			}
		}
	}

    /**
     * Strips every parenthesis and splits on commas, so "(B,2,1,BRICK,1)" becomes B,2,1,BRICK,1: a
     * box with w=2 and h=1, prop taken from the global BRICK, count 1, and an optional source in
     * field 5. Shape codes are 0 box, 1 triangle, 2 circle, 3 BODY and 4 CHAIN. Each new body is
     * placed at the camera centre in world units. An unknown shape queues nothing, and too few
     * fields or a non-number throws.
     */
    void createBody(String text) {
    	if(text!=null){
    		// Flattening turns the triangle example into T,-0.25,-0.18,0.25,-0.18,0,0.32,BRICK,1,
    		// so vertex i reads fields 2i+1 and 2i+2, the prop is field 7 and the count is field
    		// 8.
    		text = text.replace("(", "").replace(")", "");
    		CloudCuttingGame game = CloudCuttingGame.getInstance();
    		LuaState luaState = game.getLuaState();
			String[] strs = text.split(","); 
			LuaTable ltBody = null;
			int count = 1;
			String shape = strs[0].trim().toUpperCase();
			if(shape.equals("CHAIN")){
				ltBody = new LuaTableImpl();
				ltBody.rawset("shape",4d );
				ltBody.rawset("scale", Double.valueOf(strs[1]));
				LuaTable ltProp =  (LuaTable) luaState.getEnvironment().rawget(strs[2]);
    			ltBody.rawset("prop", ltProp);
    			// The camera position is in camera units, so dividing by the ratio gives world
    			// units.
    			ltBody.rawset("x", Double.valueOf(cam.position.x/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("y", Double.valueOf(cam.position.y/PIXEL_TO_WORLD_RATIO));
        		if(strs.length>4){
        			ltBody.rawset("source", strs[4]);
        		}
        		ltBody.rawset("prop_str", strs[2]);
        		count = Integer.valueOf(strs[3]);
			}else if(shape.equals("BODY")){
				ltBody = new LuaTableImpl();
				ltBody.rawset("shape",3d );
				ltBody.rawset("scale", Double.valueOf(strs[1]));
				LuaTable ltProp =  (LuaTable) luaState.getEnvironment().rawget(strs[2]);
    			ltBody.rawset("prop", ltProp);
    			ltBody.rawset("x", Double.valueOf(cam.position.x/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("y", Double.valueOf(cam.position.y/PIXEL_TO_WORLD_RATIO));
        		if(strs.length>4){
        			ltBody.rawset("source", strs[4]);
        		}
        		ltBody.rawset("prop_str", strs[2]);
        		count = Integer.valueOf(strs[3]);
			}else if(shape.equals("B")){
				ltBody = new LuaTableImpl();
        		ltBody.rawset("shape", 0d);
        		ltBody.rawset("w", Double.valueOf(strs[1]));
        		ltBody.rawset("h", Double.valueOf(strs[2]));
        		LuaTable ltProp =  (LuaTable) luaState.getEnvironment().rawget(strs[3]);
    			ltBody.rawset("prop", ltProp);
    			ltBody.rawset("x", Double.valueOf(cam.position.x/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("y", Double.valueOf(cam.position.y/PIXEL_TO_WORLD_RATIO));
        		if(strs.length>5){
        			ltBody.rawset("source", strs[5]);
        		}
        		ltBody.rawset("prop_str", strs[3]);
        		count = Integer.valueOf(strs[4]);
			}else if(shape.equals("T")){
				ltBody = new LuaTableImpl();
        		ltBody.rawset("shape", 1d);
        		LuaTable ltVers = new LuaTableImpl();
        		for(int i=0;i<3;i++){
        			LuaTable ltVer = new LuaTableImpl();
        			ltVer.rawset(1, Double.valueOf(strs[i*2+1]));
        			ltVer.rawset(2, Double.valueOf(strs[i*2+2]));
        			ltVers.rawset(i+1, ltVer);
        		}
        		ltBody.rawset("vertices", ltVers);
    			LuaTable ltProp =  (LuaTable) luaState.getEnvironment().rawget(strs[7]);
    			ltBody.rawset("prop", ltProp);
    			ltBody.rawset("x", Double.valueOf(cam.position.x/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("y", Double.valueOf(cam.position.y/PIXEL_TO_WORLD_RATIO));
        		if(strs.length>9){
        			ltBody.rawset("source", strs[9]);
        		}
        		ltBody.rawset("prop_str", strs[7]);
        		count = Integer.valueOf(strs[8]);
			}else if(shape.equals("C")){
				ltBody = new LuaTableImpl();
        		ltBody.rawset("shape", 2d);
        		ltBody.rawset("radius", Double.valueOf(strs[1]));
        		LuaTable ltProp =  (LuaTable) luaState.getEnvironment().rawget(strs[2]);
    			ltBody.rawset("prop", ltProp);
    			ltBody.rawset("x", Double.valueOf(cam.position.x/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("y", Double.valueOf(cam.position.y/PIXEL_TO_WORLD_RATIO));
        		ltBody.rawset("prop_str", strs[2]);
        		count = Integer.valueOf(strs[3]);
        		// Circles read hurtRadius and hurtTime from the optional fields 4 and 5, else from
        		// the prop, and store no source.
        		if(strs.length>4){
        			ltBody.rawset("hurtRadius", Double.valueOf(strs[4]));
        		}
        		if(strs.length>5){
        			ltBody.rawset("hurtTime", Double.valueOf(strs[5]));
        		}
			}
			if(ltBody!=null){
				// The same table is queued count times, so all copies start at the same position.
				for(int i=0;i<count;i++){
					ltBodys.add(ltBody);
				}
			}
    	}
    }
}
