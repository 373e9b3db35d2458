/*
 * Runs one level of a cutting game. It has three parts: a Box2D world advanced in fixed 1/60 s
 * steps, bodies built from Lua tables, and a touch stroke that ray-casts through the world to find
 * where it crosses the current ground body. loadLevel clears the old level and creates the world
 * before running the Lua init function, so createBody calls made from it have a world. Post-solve
 * impulses recorded while stepping are handled afterwards in processCollisions. Two crossing
 * points trigger cut, which keeps one piece as ground and releases the rest. Win and loss both go
 * through gameOver, which fixes result and ends timing and stroke input.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.box2d.Box2dManager;
import cn.zaldelor.box2d.Box2dSprite;
import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.Map;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.channel.GameChannel;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Effect;
import cn.zaldelor.game.game.Electron;
import cn.zaldelor.game.game.ElectronLight;
import cn.zaldelor.game.game.GameCharacter;
import cn.zaldelor.game.game.Ground;
import cn.zaldelor.game.game.LightEffect;
import cn.zaldelor.game.game.LittleAnimation;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Tip;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.utils.BayazitDecomposer;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import javolution.util.FastList;
import javolution.util.FastMap;

public class GameScene extends AbstractView implements IView{
	
	/**
	 * Squared-distance threshold. The ray callback treats a ground hit closer than this to an
	 * already stored point as the same crossing reported again.
	 */
	public static final float Epsilon = 0.0000011920929f;
	protected World world;

	/**
	 * Fixed physics step in seconds. update runs only whole steps and carries the remainder in
	 * accumulator to the next frame.
	 */
	private float step = 1/60f;
	private float accumulator = 0;
	/**
	 * Pointer whose drags extend the stroke. Hitting an obstacle sets it to -1, so touchDragged
	 * ignores the rest of that stroke until the next touchDown.
	 */
	private int touchPointer;
	/**
	 * Finger distance in screen pixels when the current pinch began. 0 means no pinch is in
	 * progress, and touchUp resets it.
	 */
	protected float touchDistance = 0f;
	/**
	 * Camera zoom captured at the start of a pinch. The pinch adds its offset to this value, not
	 * to the live zoom.
	 */
	protected float zoom;
	protected final Vector3 curr = new Vector3();
	/**
	 * Unprojected press position. touchUp fires a button only if both this point and the release
	 * point fall inside it. A second pointer's press sets it to (-1,-1,-1).
	 */
	protected final Vector3 last = new Vector3(-1, -1, -1);
	protected final Vector3 delta = new Vector3();
	/**
	 * The camera works in pixel coordinates; physics positions are multiplied by
	 * PIXEL_TO_WORLD_RATIO before drawing.
	 */
	protected OrthographicCamera cam = new OrthographicCamera(Game.WIDTH,Game.HEIGHT);
	private SpriteBatch batcher;
	
	/**
	 * Converts between pixels and Box2D units: a touch at 250 px becomes 2.5 world units.
	 */
	public static final int PIXEL_TO_WORLD_RATIO = 100;//px / units
	/**
	 * Spacing in pixels between the sprites that drawLine lays along the stroke.
	 */
	private static final float LINE_OFF = 12;
	private static final float ZOOMOUT = 2.0f;
	
	/**
	 * Holds every tracked actor, including the current ground. destroyBody removes entries and cut
	 * adds the new pieces.
	 */
	protected FastList<GameCharacter> actors;
	/**
	 * Filled by postSolve while the world steps and emptied once per frame by processCollisions.
	 */
	protected FastList<Collision> collisions;
	
	private FastList<LittleAnimation> littleAnis;
	private FastList<Vector2> contrail;//拖尾
	
	/**
	 * Holds at most two entries, in world coordinates. The first is the entry point; later hits
	 * may only move the second point closer to it.
	 */
	private FastList<Vector2> points;//存放对刚体切割的两个点
	private FastList<Vector2> locusTouch;//手指滑动轨迹
	private FastList<Vector2> locusPoints;//轨迹slices
	protected GameCharacter ground;//手指切割到的刚体
	/**
	 * Only index 0 is read or written here. setIgnoreFirst replaces the array itself, so a caller
	 * passing its own array shares it with this scene.
	 */
	private boolean[] ignoreFirst = new boolean[2];//触点是否起始于刚体内
	
	/**
	 * Kept in world units, scaled by 1/100, because createLightEffect subtracts it from end, which
	 * is also in world units.
	 */
	private Vector2 laserPos;//激光枪的位置
	private Vector2 point = new Vector2();//按下时的触点位置
	/**
	 * Origin of the next stroke ray segment, in world units. It is reset to end after each
	 * segment, cut or obstacle hit.
	 */
	Vector2 start = new Vector2();
	Vector2 end = new Vector2();//当前触点的位置
	Vector2 target = new Vector2();
	
	private Animation sysAni;//手写系统动画
	/**
	 * x and y are pixel offsets from the lower-left of the unzoomed view. z is the sysAni action
	 * that is drawn and hit-tested for the button.
	 */
	private FastMap<Integer,Vector3> tools;//存放暂停与重玩功能的动作号以及界面位置
	private BitmapFont font;
	
	private Texture background;
	private Map map;
	private int minute;
	/**
	 * Seconds left after a win before the result view is shown. It is read from entry 1 of the
	 * score table.
	 */
	private float gameOverAniTime;
	public static final int OP_PAUSE = 0;
	public static final int OP_RESTART = 1;
	public static final int OP_NEXT = 2;
	public static final int OP_LEVELS = 3;
	public static final int OP_TIMES = 4;
	public static final int OP_TIMES_SYMBOL = 5;
	public static final int OP_ADDTIMES = 10;
		
	private Animation backgroundAni;//游戏背景动画
	private int backgroundAniAct;//动作号
	private Vector2 backgroundAniPos;//位置
	private LuaTable ltScore;
	/**
	 * Seconds played. It grows only while result is -1 and is floored by transformTime for display
	 * and medals.
	 */
	private float levelTime;//关卡时间
	private int times;//对刚体一共可以切割的次数
	/**
	 * Area at or below which the kept piece is released too. cut compares it with area[0].
	 */
	private float targetArea = 0;//通关面积
	/**
	 * Index 0 holds the kept piece's outline area, index 1 the other piece's area during
	 * getValidPolygon, and index 2 the ground's starting area from createBody.
	 */
	private float[] area = new float[3];
	private int state;//触摸地面的状态
	public static final int STATE_NOPASS = 0;
	public static final int STATE_PASSREADY = 1;
	public static final int STATE_PASSED = 2;
	private float stateTime;
	/**
	 * -1 while playing, 0 after a loss, 1 after a win. gameOver only changes it from -1, and
	 * stroke input and timing require -1.
	 */
	private byte result;//通关结果
	private IView gameResult;
	/**
	 * Recreated with each world by createPhysicsWorld. It builds the image-based bodies of shapes
	 * 3 and 4 and every cut piece.
	 */
	private Box2dManager box2dManager;
	

	private boolean teach;//教程是否尚未显示
	
	/**
	 * Sets up the camera, the shared system animation and the HUD buttons. No world exists until
	 * loadLevel runs.
	 */
	public GameScene(){
		cam.position.set(Game.WIDTH / 2f, Game.HEIGHT / 2f, 0);//默认相机在屏幕中央位置
		zoom = cam.zoom;
		batcher = new SpriteBatch();
		actors = new FastList<GameCharacter>();
		collisions = new FastList<Collision>();
		littleAnis = new FastList<LittleAnimation>();
		contrail = new FastList<Vector2>();
		points = new FastList<Vector2>();
		locusTouch = new FastList<Vector2>();
		locusPoints = new FastList<Vector2>();
		laserPos = new Vector2(Game.SCALE_W * 0/100f, Game.HEIGHT * Game.SCALE_H /100f);
		// Only requested here, unlike the loadSync call below. drawLine checks isLoaded before
		// using it, so the stroke line is skipped until the asset is ready.
		Game.getResManager().load("E_Light.xani", Animation.class);//预加载切割动画
		sysAni = Game.getResManager().loadSync("I_System.xani", Animation.class);
		tools = new FastMap<Integer,Vector3>();
		tools.put(OP_PAUSE, new Vector3(Game.WIDTH - Game.SCALE_W * 70f,Game.HEIGHT - 30f * Game.SCALE_H,8));
		tools.put(OP_RESTART, new Vector3(Game.WIDTH - Game.SCALE_W * 70f, Game.HEIGHT - Game.SCALE_H * 100f,9));
		tools.put(OP_TIMES, new Vector3(Game.SCALE_W *80f, Game.HEIGHT - Game.SCALE_H * 100f,18));
		tools.put(OP_TIMES_SYMBOL, new Vector3(Game.SCALE_W *110f, Game.HEIGHT - Game.SCALE_H * 100f,75));
		// Button 20 is added for this channel only; touchUp opens the about view for it.
		if(GameChannel.getInstance().getChannel().equals("CM"))
			tools.put(20, new Vector3(Game.SCALE_W *360f, Game.HEIGHT - Game.SCALE_H*30,78));

		// Each button's action is initialised at frame 0 before anything draws it.
		for(int id : tools.keySet()){
			Vector3 value = tools.get(id);
			sysAni.initAction((int)value.z,0);
		}
		teach = true;
	}
	
	/**
	 * Loads the map only when none is held. clear() drops it, so the next call can load another
	 * map.
	 */
	public void initMap(String mapFile,boolean loop, LuaTable ltV){
		if(map == null){
			map = Game.getResManager().loadSync(mapFile, Map.class);
			
			// A missing or empty Lua list passes null. Otherwise the 1-based Lua list becomes a
			// 0-based byte array with each number truncated by byteValue, so {3, 4} gives [3, 4].
			if(ltV == null || ltV.len() == 0)
				map.init(loop, null);
			else{
				byte[] v = new byte[ltV.len()];
				for(int i=1; i <= ltV.len(); i++)
					v[i-1] = BaseLib.rawTonumber(ltV.rawget(i)).byteValue();
				map.init(loop, v);
			}
			// Clamps zoom and camera position to the new map's width.
			adjustCamera();
		}
	}
	

	public void loadLevel(int level){//加载每个level
		// Bodies are destroyed while the world still exists, because destroyBody does nothing once
		// world is null.
		for (GameCharacter actor : actors)
			destroyBody(actor.getBody());
		actors.clear();
		if(world != null)
			world.dispose();
		world = null;
		for (LittleAnimation la : littleAnis)
			la.dispose();
		littleAnis.clear();
		Effect.allFree(1);
		Effect.allFree(4);
		contrail.clear();
		ground = null;
		locusTouch.clear();
		levelTime = 0;
		// Setting result to -1 reopens timing and stroke input for the new level.
		result = -1;
		// The world and Box2dManager must exist before the Lua init runs, because createBody uses
		// both.
		createPhysicsWorld();
		
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaState luaState = game.getLuaState();
		LuaClosure callback = (LuaClosure) luaState.getEnvironment().rawget("init");//调用lua中的init函数
		luaState.call(callback, null, null, null);
		
		SoundManager sm = SoundManager.getInstance();
		// Music track 1 is paused and track 2 loops at half volume during play.
		sm.pauseMusic(1);
		sm.playMusic(2, true, 0.5f);
		// Zoom resets to 1, then adjustCamera clamps it and the position for the current map.
		cam.zoom = 1.0f;
		adjustCamera();
		Tip.getInstance().clear();
	}
	
	public float[] getArea(){
		return area;
	}
	
	public float getTargetArea(){
		return targetArea;
	}
	
	/**
	 * Loads once, from under data/. clear() nulls the texture so a later level can load its own.
	 */
	public void setBackground(String file){
		if(background == null)
			background = Game.getResManager().loadSync("data/"+file, Texture.class);
	}
	
	public Vector2 getLaserPos(){
		return laserPos;
	}
	
	public Vector2 getEnd(){
		return end;
	}
	
	/**
	 * Takes world units. For example, (4, 2.4) centres the camera on pixel (400, 240).
	 */
	public void setViewPoint(float x,float y){
		cam.position.set(x * PIXEL_TO_WORLD_RATIO, PIXEL_TO_WORLD_RATIO * y, 0);//设置镜头位置
		cam.update();
	}
	
	/**
	 * Score table layout: [1] is the delay before the result view, [2..len-2] are time thresholds
	 * in seconds for addResult, [len-1] is the number of cuts allowed and [len] is the target
	 * area. For {3, 30, 60, 90, 5, 1000}: a 3 s delay, thresholds 30/60/90, 5 cuts and target
	 * 1000. Each value is truncated to an int.
	 */
	public void setLevelScore(LuaTable lt){
		ltScore = lt;
		gameOverAniTime = BaseLib.rawTonumber(ltScore.rawget(1)).intValue();
		times = BaseLib.rawTonumber(ltScore.rawget(ltScore.len() - 1)).intValue();
		targetArea = BaseLib.rawTonumber(ltScore.rawget(ltScore.len())).intValue();

	}
	
	public Box2dManager getBox2dManager(){
		return box2dManager;
	}
	
	public void addContrail(Vector2 point){
		contrail.add(point);
	}
	
	public void clearContrail(){
		contrail.clear();
	}

	public void setIgnoreFirst(boolean[] ignorefirst){
		ignoreFirst = ignorefirst;
	}

	public boolean[] getIgnoreFirst(){
		return ignoreFirst;
	}
	
	public void setGround(GameCharacter ground)
	{
		this.ground = ground;
	}
	
	public GameCharacter getGround(){
		return ground;
	}
	
	public RayCastCallback getRayCastCallback(){
		return rayCastCallback;
	}
	
	/**
	 * Table is {file, action, x, y}, with x and y scaled by the screen factors. Only the first
	 * call loads the file; later calls change the action and position of the animation already
	 * held. isGameOver needs this animation for its win test.
	 */
	public void setBackGroundAni(LuaTable lt){//背景动画
		String file = BaseLib.rawTostring(lt.rawget(1));
		backgroundAniAct = BaseLib.rawTonumber(lt.rawget(2)).intValue();
		float x = BaseLib.rawTonumber(lt.rawget(3)).floatValue() * Game.SCALE_W;
		float y = BaseLib.rawTonumber(lt.rawget(4)).floatValue() * Game.SCALE_H;
		backgroundAniPos = new Vector2(x,y);
		
		if(backgroundAni == null)
			backgroundAni = Game.getResManager().loadSync(file, Animation.class);
		backgroundAni.initAction(backgroundAniAct, 0);
	}
	
	/**
	 * Only the first call after loadLevel counts. A win switches the background animation to
	 * action 0 and leaves the result view to update after gameOverAniTime runs out; a loss shows
	 * the result view at once.
	 */
	public void gameOver(boolean success){
		if(result == -1){
			result = success ? (byte)1 : 0;
			if(success){
				backgroundAniAct = 0;
				backgroundAni.initAction(backgroundAniAct, 0);
			}
			if(!success)
				addResult();
		}
	}
	
	/**
	 * Box2D reports every fixture along the segment. Returning 1 keeps the ray at full length, so
	 * all crossings are reported, in no fixed order.
	 */
	RayCastCallback rayCastCallback = new RayCastCallback() {//使用射线铺获对body的碰撞
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
		    Body body = fixture.getBody();
			GameCharacter actor = null;
			// Bodies of shapes 0-2 carry the actor directly. Sprite-based bodies (shapes 3 and 4,
			// and cut pieces) carry a Box2dSprite whose user data is the actor.
			if(body.getUserData() instanceof GameCharacter)
				actor = (GameCharacter) body.getUserData();
			else if(body.getUserData() instanceof Box2dSprite){
				Box2dSprite sprite = (Box2dSprite)body.getUserData();
				actor = (GameCharacter)sprite.getUserData();
			}
		    if(actor == ground){//射击到了切割的地面
				if(ignoreFirst[0]){
					ignoreFirst[0] = false;
				}
				
				// Hits within Epsilon of a stored point are the same crossing reported again and
				// are dropped.
				for(Vector2 p : points)
					if(p.dst2(point) < Epsilon)//dst为点到点距离的平方
						 return 1f;
				
				// The first two distinct hits fill the pair. After that, a hit replaces the second
				// point only if it is closer to the first. For example, with entry (0,0) and exit
				// (3,0), a hit at (1,0) becomes the new exit.
				if(points.size() < 2)
					points.add(point.cpy());
				else{
					if(point.dst2(points.getFirst()) < points.get(1).dst2(points.getFirst()))//调整点的位置
						points.set(1,point.cpy());
				}
				return 1f;
			}else if(actor instanceof Electron){//射击到障碍物
				SoundManager.getInstance().play("cutfail.ogg");
				points.clear();
				start.set(end);
				touchPointer = -1;
		    	createLightEffect(point,null,2);//调用粒子效果
		    	// Hurt time and radius are applied only when the obstacle is not already in a hurt
		    	// state.
		    	if(actor.getStateTime() <= 0){//状态时间
		    		actor.setStateTime(actor.getHurtTime());
		    		actor.changeRadius(actor.getHurtRadius());
		    	}
				// Each hit costs one cut. Reaching zero clamps the count at 0 and loses the level.
				times--;
				if(times <= 0){
					times = 0;
					gameOver(false);
				}
				return 1f;
			}
			return 1f;//一定要return 1f
		}
	};

	/**
	 * The medal is one less than the index of the first threshold the floored time is under, or 0
	 * if it is under none. With thresholds {30, 60, 90} at indices 2-4: 20 s gives 1, 45 s gives 2
	 * and 95 s gives 0.
	 */
	private void addResult(){//计算分数
		byte medal = 0;
		int time = transformTime(levelTime);
		for(int i=2; i <= ltScore.len()-2; i++){
			int threshold = BaseLib.rawTonumber(ltScore.rawget(i)).intValue();
			if(time < threshold){
				medal = (byte) (i - 1);
				break;
			}
		}
		// Stops both play music tracks before the result view appears.
		SoundManager.getInstance().pauseMusic(3);
		SoundManager.getInstance().pauseMusic(2);
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		Player player = game.getPlayer();
		// Level progress is recorded only on a win.
		if(result == 1)
			player.addNextLevel(game.getFolder(), game.getLevel());
		// Added as a child view; event closes this scene when that view reports value 0.
		gameResult = new GameResult(result == 0 ? false : true, time, medal);
		add(gameResult);
	}
	
    private void createPhysicsWorld() {
    	// Creates a new world with a downward gravity of 10 units/s² and sleeping bodies allowed.
    	world = new World(new Vector2(0, -10), true);
		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				// Notifies both actors at once, inside world.step. Pairs where either body has no
				// actor are ignored.
				Fixture a = contact.getFixtureA();
				Fixture b = contact.getFixtureB();
				
				Body A = a.getBody();
				Body B = b.getBody();
				
				GameCharacter actorA = null,actorB = null;
				if(A.getUserData() instanceof GameCharacter)
					actorA = (GameCharacter) A.getUserData();
				else if(A.getUserData() instanceof Box2dSprite){
					Box2dSprite sprite = (Box2dSprite)A.getUserData();
					actorA = (GameCharacter)sprite.getUserData();
				}
				
				if(B.getUserData() instanceof GameCharacter)
					actorB = (GameCharacter) B.getUserData();
				else if(B.getUserData() instanceof Box2dSprite){
					Box2dSprite sprite = (Box2dSprite)B.getUserData();
					actorB = (GameCharacter)sprite.getUserData();
				}
				if(actorA != null && actorB != null){
					actorA.beginContact(actorB);
					actorB.beginContact(actorA);
				}
			}
			
			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
				// Combines the two contact points' normal impulses into one magnitude, so 3 and 4
				// give 5. It is only recorded here, because Box2D forbids changing bodies during a
				// step; processCollisions handles it after stepping.
				float[] ni = impulse.getNormalImpulses();//法向冲量
				
				Fixture a = contact.getFixtureA();
				Fixture b = contact.getFixtureB();
				
				Body ba = a.getBody();
				Body bb = b.getBody();
				Collision col = new Collision(ba, bb, (float) Math.sqrt(ni[0] * ni[0] + ni[1] * ni[1]));
				collisions.add(col);
			}
		});

		// Bound to this world, so each level gets a new manager.
		box2dManager = new Box2dManager(world, PIXEL_TO_WORLD_RATIO);
	}
    
    /**
     * Runs once per frame after all physics substeps, so a pair that collides in several substeps
     * is processed several times. Both actors receive the same impulse.
     */
    private void processCollisions(){
    	for(Collision collision : collisions){
    		Body A = collision.getBodyA();
    		Body B = collision.getBodyB();
    		
			GameCharacter actorA = null,actorB = null;//碰撞或切割涉及的两个物体
			if(A.getUserData() instanceof GameCharacter)
				actorA = (GameCharacter) A.getUserData();
			else if(A.getUserData() instanceof Box2dSprite){
				Box2dSprite sprite = (Box2dSprite)A.getUserData();
				actorA = (GameCharacter) sprite.getUserData();
			}
			
			if(B.getUserData() instanceof GameCharacter)
				actorB = (GameCharacter) B.getUserData();
			else if(B.getUserData() instanceof Box2dSprite){
				Box2dSprite sprite = (Box2dSprite)B.getUserData();
				actorB = (GameCharacter) sprite.getUserData();
			}
			
			if(actorA != null && actorB != null){
				actorA.collisionProcessing(actorB,collision.getImpulse());
				actorB.collisionProcessing(actorA,collision.getImpulse());
			}
    	}
		// Emptied so each recorded contact is handled only once.
		collisions.clear();
    }
	
	/**
	 * 根据lua表创建刚体
	 */
	public GameCharacter createBody(LuaTable ltBody){
		// Each property is looked up in the body table first and then in its prop table, which
		// must be present. Per-body values therefore override shared ones, and absent keys keep
		// the defaults below. Sizes and positions are scaled by the screen factors.
		LuaTable ltProp = (LuaTable) ltBody.rawget("prop");
		float hp;
		float hurt;
		float hurtTime;
		float hurtRadius = 0f;
		boolean revive;
		float reviveTime;
		Object raw = ltBody.rawget("hurtRadius");
		if(raw == null)
			raw = ltProp.rawget("hurtRadius");
		if(raw != null)
			hurtRadius = BaseLib.rawTonumber(raw).floatValue() * Game.SCALE_W;
		
		hurtTime = 0f;
		raw = ltBody.rawget("hurtTime");
		if(raw == null)
			raw = ltProp.rawget("hurtTime");
		if(raw != null)
			hurtTime = BaseLib.rawTonumber(raw).floatValue();
		
		float rotation = 0;
		raw = ltBody.rawget("rotation");
		// Lua gives rotation in degrees; Box2D takes radians.
		if(raw != null)
			rotation = (float) Math.toRadians(BaseLib.rawTonumber(raw));
		
		BodyDef.BodyType bdType = BodyDef.BodyType.DynamicBody;
		raw = ltBody.rawget("type");
		if(raw == null)
			raw = ltProp.rawget("type");
		// Index into BodyType: 0 is static, 1 kinematic and 2 dynamic, which is the default.
		if(raw != null)
			bdType = BodyDef.BodyType.values()[BaseLib.rawTonumber(raw).intValue()];
		
		float density = 0f;
		raw = ltBody.rawget("density");
		if(raw == null)
			raw = ltProp.rawget("density");
		if(raw != null)
			density = BaseLib.rawTonumber(raw).floatValue();
		
		float friction = 0f;
		raw = ltBody.rawget("friction");
		if(raw == null)
			raw = ltProp.rawget("friction");
		if(raw != null)
			friction = BaseLib.rawTonumber(raw).floatValue();// 0.0f ~ 1.0f
		
		float restitution = 0f;
		raw = ltBody.rawget("restitution");
		if(raw == null)
			raw = ltProp.rawget("restitution");
		if(raw != null)
			restitution = BaseLib.rawTonumber(raw).floatValue();// 0.0f ~ 1.0f
		
		// The filter table is {groupIndex, categoryBits, maskBits}, each narrowed to a short.
		LuaTable filter = (LuaTable) ltBody.rawget("filter");
		if(filter == null)
			filter = (LuaTable) ltProp.rawget("filter");
		
		// Shape codes: 0 box, 1 triangle, 2 circle (the default), 3 polygon from a sprite image,
		// and 4 chain from a sprite image, used for the ground.
		int shapeType = 2;
		raw = ltBody.rawget("shape");
		if(raw == null)
			raw = ltProp.rawget("shape");
		if(raw != null)
			shapeType = BaseLib.rawTonumber(raw).intValue();
		
		hp = 0f;
		raw = ltBody.rawget("hp");
		if(raw == null)
			raw = ltProp.rawget("hp");
		if(raw != null)
			hp = BaseLib.rawTonumber(raw).floatValue();
		
		hurt = 1.0f;
		raw = ltBody.rawget("hurt");
		if(raw == null)
			raw = ltProp.rawget("hurt");
		if(raw != null)
			hurt = BaseLib.rawTonumber(raw).floatValue();
		
		int actorType = 0;
		raw = ltBody.rawget("actor");
		if(raw == null)
			raw = ltProp.rawget("actor");
		if(raw != null)
			actorType = BaseLib.rawTonumber(raw).intValue();

		// createActor may return null. The body is then still created but is not tracked in
		// actors.
		GameCharacter actor = GameCharacter.createActor(actorType,null) ;
		String source = null;
		raw = ltBody.rawget("source");
		if(raw == null)
			raw = ltProp.rawget("source");
		if(raw != null){
			source = BaseLib.rawTostring(raw);
		}
		
		int act = 0;
		raw = ltBody.rawget("act");
		if(raw == null)
			raw = ltProp.rawget("act");
		if(raw != null)
			act = BaseLib.rawTonumber(raw).intValue();
		
		boolean exploded = false;
		raw = ltBody.rawget("exploded");
		if(raw == null)
			raw = ltProp.rawget("exploded");
		// Boolean properties are cast directly, so they must be Lua booleans, not numbers.
		if(raw != null)
			exploded = (Boolean)raw;
		
		float attackFreq = 100f;
		raw = ltBody.rawget("attackFreq");
		if(raw == null)
			raw = ltProp.rawget("attackFreq");
		if(raw != null)
			attackFreq = BaseLib.rawTonumber(raw).floatValue();
		
		byte bearCount = 0;
		raw = ltBody.rawget("bearCount");
		if(raw == null)
			raw = ltProp.rawget("bearCount");
		if(raw != null)
				bearCount = BaseLib.rawTonumber(raw).byteValue();
		
		Vector2 v = null;
		raw = ltBody.rawget("velocity");
		if(raw == null)
			raw = ltProp.rawget("velocity");
		if(raw != null){
			v = new Vector2();
			// velocity is a {vx, vy} table.
			v.set(BaseLib.rawTonumber(((LuaTable)raw).rawget(1)).floatValue(),BaseLib.rawTonumber(((LuaTable)raw).rawget(2)).floatValue());
		}
		
		revive = false;
		raw = ltBody.rawget("revive");
		if(raw == null)
			raw = ltProp.rawget("revive");
		if(raw != null)
			revive = (Boolean)raw;
		
		reviveTime = 0f;
		raw = ltBody.rawget("reviveTime");
		if(raw == null)
			raw = ltProp.rawget("reviveTime");
		if(raw != null)
			reviveTime = BaseLib.rawTonumber(raw).floatValue();
		
		boolean bullet = false;
		raw = ltBody.rawget("bullet");
		if(raw == null)
			raw = ltProp.rawget("bullet");
		if(raw != null)
			bullet = (Boolean)raw;
		
		boolean fixedRotation = false;
		raw = ltBody.rawget("fixedRotation");
		if(raw == null)
			raw = ltProp.rawget("fixedRotation");
		if(raw != null)
			fixedRotation = (Boolean)raw;
		
		int score = 0;
		raw = ltBody.rawget("score");
		if(raw == null)
			raw = ltProp.rawget("score");
		if(raw != null)
			score = BaseLib.rawTonumber(raw).intValue();
		
		// The effect table is read only from prop, never from the body table.
		LuaTable ltPE = (LuaTable) ltProp.rawget("effect");

		switch(shapeType){
		case 2:
			BodyDef bd = new BodyDef();
			CircleShape circle = new CircleShape();
			float radius = BaseLib.rawTonumber(ltBody.rawget("radius")).floatValue() * Game.SCALE_W;
			float x = BaseLib.rawTonumber(ltBody.rawget("x")).floatValue() * Game.SCALE_W;
			float y = BaseLib.rawTonumber(ltBody.rawget("y")).floatValue() * Game.SCALE_H;
			circle.setRadius(radius);
			FixtureDef fd = new FixtureDef();
			fd.shape = circle;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if(filter != null){
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			bd.type = bdType;
			bd.angularDamping = 0.2f;
			bd.position.set(x,y);
			bd.angle = rotation;
			Body body = world.createBody(bd);
			body.createFixture(fd);
			body.setBullet(bullet);
			body.setFixedRotation(fixedRotation);
			if(actor != null){
				actor.setBody(body);
				actor.setBodyType(bdType);
				actor.setHp(hp);
				actor.setHurt(hurt);
				actor.setRadius(radius);
				// The hurt radius defaults to the body radius.
				if(hurtRadius == 0f)
					hurtRadius = radius;
				actor.setHurtRadius(hurtRadius);
				actor.setHurtTime(hurtTime);
				actor.setWidth(radius * 2);
				actor.setHeight(radius * 2);
				// The centre is measured from the bounding box's lower-left corner, so a circle of
				// radius r has centre (r, r).
				actor.setCenter(new Vector2(radius,radius));//设置身体中心点
				actor.setAttackFreq(attackFreq);
				actor.setBearCount(bearCount);
				actor.setVelocity(v);
				if(source != null){
					if(source.endsWith(".xani")){
						actor.initAnimaiton(Game.getResManager().loadSync(source, Animation.class), 0, act);
					}
				}
				
				actor.setParticleEffect(ltPE);
				actor.setExploded(exploded);
				actor.setScore(score);
				actor.setSource(source);
				actor.setRevive(revive);
				actor.setReviveTime(reviveTime);
				actor.init();
				body.setUserData(actor);
				actors.add(actor);
			}
			// The fixture keeps its own copy of the shape, so the temporary shape can be released
			// once the fixture exists.
			circle.dispose();
			break;
		case 0:
			bd = new BodyDef();
			PolygonShape shape = new PolygonShape();
			float width = BaseLib.rawTonumber(ltBody.rawget("w")).floatValue() * Game.SCALE_W;
			float height = BaseLib.rawTonumber(ltBody.rawget("h")).floatValue() * Game.SCALE_H;
			x = BaseLib.rawTonumber(ltBody.rawget("x")).floatValue() * Game.SCALE_W;
			y = BaseLib.rawTonumber(ltBody.rawget("y")).floatValue() * Game.SCALE_H;
			// setAsBox takes half extents: a scaled width of 2 and height of 1 give half sizes 1
			// and 0.5.
			shape.setAsBox(width / 2, height / 2);
			fd = new FixtureDef();
			fd.shape = shape;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if(filter != null){
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			bd.type = bdType;
			bd.position.set(x,y);
			bd.angle = rotation;
			body = world.createBody(bd);
			body.createFixture(fd);
			body.setBullet(bullet);
			body.setFixedRotation(fixedRotation);
			if(actor != null){
				actor.setBody(body);
				actor.setBodyType(bdType);
				actor.setHp(hp);
				actor.setHurt(hurt);
				actor.setWidth(width);
				actor.setHeight(height);
				actor.setCenter(new Vector2(width / 2,height / 2));
				actor.setAttackFreq(attackFreq);
				actor.setBearCount(bearCount);
				actor.setVelocity(v);
				
				if(source != null){
					if(source.endsWith(".xani")){
						actor.initAnimaiton(Game.getResManager().loadSync(source, Animation.class), 0, act);
					}
				}
				
				actor.setParticleEffect(ltPE);
				actor.setExploded(exploded);
				actor.setScore(score);
				actor.init();
				body.setUserData(actor);
				actors.add(actor);
			}
			shape.dispose();
			break;
		case 1:
			shape = new PolygonShape();
			LuaTable ltVers = (LuaTable) ltBody.rawget("vertices");
			// Exactly three vertices are read from the vertices list of {x, y} pairs.
			Vector2[] vertices = new Vector2[3];
			LuaTable ltV = (LuaTable) ltVers.rawget(1);
			vertices[0] = new Vector2(BaseLib.rawTonumber(ltV.rawget(1)).floatValue() * Game.SCALE_W,BaseLib.rawTonumber(ltV.rawget(2)).floatValue() * Game.SCALE_H);
			LuaTable ltV1 = (LuaTable) ltVers.rawget(2);
			vertices[1] = new Vector2(BaseLib.rawTonumber(ltV1.rawget(1)).floatValue() * Game.SCALE_W,BaseLib.rawTonumber(ltV1.rawget(2)).floatValue() * Game.SCALE_H);
			LuaTable ltV2 = (LuaTable) ltVers.rawget(3);
			vertices[2] = new Vector2(BaseLib.rawTonumber(ltV2.rawget(1)).floatValue() * Game.SCALE_W,BaseLib.rawTonumber(ltV2.rawget(2)).floatValue() * Game.SCALE_H);
			
			x = BaseLib.rawTonumber(ltBody.rawget("x")).floatValue() * Game.SCALE_W;
			y = BaseLib.rawTonumber(ltBody.rawget("y")).floatValue() * Game.SCALE_H;
			shape.set(vertices);
			// The triangle's bounding box gives the actor's width and height.
			float minX = Math.min(vertices[0].x, vertices[1].x);
			minX = Math.min(minX, vertices[2].x);
			float maxX = Math.max(vertices[0].x, vertices[1].x);
			maxX = Math.max(maxX, vertices[2].x);
			float minY = Math.min(vertices[0].y, vertices[1].y);
			minY = Math.min(minY, vertices[2].y);
			float maxY = Math.max(vertices[0].y, vertices[1].y);
			maxY = Math.max(maxY, vertices[2].y);
			
			fd = new FixtureDef();
			fd.shape = shape;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			
			if(filter != null){
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			bd = new BodyDef();
			bd.position.set(x,y);
			bd.angle = rotation;
			bd.type = bdType;
			body = world.createBody(bd);
			body.createFixture(fd);
			body.setBullet(bullet);
			body.setFixedRotation(fixedRotation);
			Vector2 center = body.getLocalCenter().cpy();
			if(actor != null){
				actor.setBody(body);
				actor.setBodyType(bdType);
				actor.setHp(hp);
				actor.setHurt(hurt);
				actor.setWidth(maxX - minX);
				actor.setHeight(maxY - minY);
				// The centre is the body's local centroid measured from the box's lower-left. For
				// (0,0),(3,0),(0,3) the box is 3x3 with minimum corner (0,0), and the centroid
				// (1,1) stays (1,1).
				actor.setCenter(center.sub(minX, minY));
				actor.setAttackFreq(attackFreq);
				actor.setBearCount(bearCount);
				actor.setVelocity(v);
				if(source != null){
					if(source.endsWith(".xani")){
						actor.initAnimaiton(Game.getResManager().loadSync(source, Animation.class), 0, act);
					}
				}
				
				actor.setParticleEffect(ltPE);
				actor.setExploded(exploded);
				actor.setSource(source);
				actor.setScore(score);
				actor.init();
				body.setUserData(actor);
				actors.add(actor);
			}
			shape.dispose();
			break;
		case 3:
			Box2dSprite sprite = null;
			float scale = 1.0f;
			raw = ltBody.rawget("scale");
			if(raw == null)
				raw = ltProp.rawget("scale");
			if(raw != null)
				scale = BaseLib.rawTonumber(raw).floatValue();
			fd = new FixtureDef();
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if(filter != null){
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			x = BaseLib.rawTonumber(ltBody.rawget("x")).floatValue() * Game.SCALE_W;
			y = BaseLib.rawTonumber(ltBody.rawget("y")).floatValue() * Game.SCALE_H;
			// Only .xani and .png sources produce a sprite. A .xani uses action act, and a .png is
			// loaded from under data/.
			if(source != null){
				if(source.endsWith(".xani")){
					sprite = box2dManager.createBox2dSprite(source, act, scale, bdType, Shape.Type.Polygon, x, y, rotation, fd);
				}else if(source.endsWith(".png")){
					sprite = box2dManager.createBox2dSprite("data/"+source, scale, bdType, Shape.Type.Polygon, x, y, rotation, fd);
					sprite.getOutline();
				}
			}
			body = sprite.getBody();
			body.setBullet(bullet);
			body.setFixedRotation(fixedRotation);
			if(actor != null){
				actor.setSprite(sprite);
				actor.setBody(body);
				actor.setBodyType(bdType);
				actor.setHp(hp);
				actor.setHurt(hurt);
				actor.setParticleEffect(ltPE);
				actor.setExploded(exploded);
				actor.setScore(score);
				actor.setScale(scale);
				actor.setSource(source);
				actor.setVelocity(v);
				actor.init();
				sprite.setUserData(actor);
				actors.add(actor);
			}
			break;
		case 4://几何刚体Ground走这里
			sprite = null;
			scale = 1.0f;
			raw = ltBody.rawget("scale");
			if(raw == null)
				raw = ltProp.rawget("scale");
			if(raw != null){
				scale = BaseLib.rawTonumber(raw).floatValue();
			}
			fd = new FixtureDef();
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if(filter != null){
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			x = BaseLib.rawTonumber(ltBody.rawget("x")).floatValue() * Game.SCALE_W;
			y = BaseLib.rawTonumber(ltBody.rawget("y")).floatValue() * Game.SCALE_H;
			// A chain shape builds the ground outline from edges only.
			if(source != null){
				if(source.endsWith(".xani")){
					sprite = box2dManager.createBox2dSprite(source, act, scale, bdType, Shape.Type.Chain, x, y, rotation, fd);
				}else if(source.endsWith(".png")){
					sprite = box2dManager.createBox2dSprite("data/"+source, scale, bdType, Shape.Type.Chain, x, y, rotation, fd);
					// The current and starting ground areas are both set from the image outline,
					// in the same local units that cut and getArea use.
					area[0] = area[2] = getArea(sprite.getOutline());
				}
			}
			
			body = sprite.getBody();
			body.setBullet(bullet);
			// Only this shape also applies the velocity to the body directly, besides passing it
			// to the actor.
			if(v != null){
				body.setLinearVelocity(v);
			}
			body.setFixedRotation(fixedRotation);
			if(actor != null){
				actor.setSprite(sprite);
				actor.setBody(body);
				actor.setBodyType(bdType);
				actor.setHp(hp);
				actor.setHurt(hurt);
				actor.setParticleEffect(ltPE);
				actor.setExploded(exploded);
				actor.setScore(score);
				actor.setScale(scale);
				actor.setSource(source);
				actor.setVelocity(v);
				actor.init();
				sprite.setUserData(actor);
				actors.add(actor);
			}
			break;
		default:
			break;
		}
		
		// May be null when createActor returned null.
		return actor;
	}
	
	public FastList<GameCharacter> getActors(){
		return actors;
	}
	
	/**
	 * Handles both user-data layouts and removes the actor from actors before destroying the body.
	 * It does nothing without a world or a body.
	 */
	public void destroyBody(Body body){
		if(world != null && body != null){
			GameCharacter actor = null;
			if(body.getUserData() instanceof GameCharacter)
				actor = (GameCharacter) body.getUserData();
			else if(body.getUserData() instanceof Box2dSprite){
				Box2dSprite sprite = (Box2dSprite)body.getUserData();
				actor = (GameCharacter)sprite.getUserData();
			}
			if(actor != null)
				actors.remove(actor);
			world.destroyBody(body);
		}
	}
		
	public World getWorld(){
		return world;
	}

	@Override
	public void update(float deltaTime) {
		// Fixed-step loop. With 0.04 s of frame time and an empty accumulator, it runs two 1/60 s
		// steps and keeps about 0.0067 s for the next frame.
		accumulator += deltaTime;
		while (accumulator > step) {
			if (world != null) {
				world.step(step, 6, 6);
			}
			accumulator -= step;
		}
		
		if(result == -1)
			levelTime += deltaTime;

		
		// Collisions are handled after stepping, so actors can change or destroy bodies outside
		// world.step.
		processCollisions();
		
		for(GameCharacter actor : actors){
			actor.update(deltaTime);
		}
		
		for (LittleAnimation la : littleAnis)
			la.update(deltaTime);

		if(sysAni != null)
			sysAni.update(deltaTime);

		if(backgroundAni != null)
			backgroundAni.update(deltaTime);

		Effect.updateAll(deltaTime);
		Tip.getInstance().update(deltaTime);
		// Applies any position or zoom change made by input or adjustCamera before the map uses
		// the camera.
		cam.update();
		
		if(map != null)
			map.update(cam);
		
		// After a win, the result view waits for gameOverAniTime to run down.
		if(result == 1){
			gameOverAniTime -= deltaTime;
			if(gameOverAniTime <= 0f)
				addResult();
		}
		
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		// The player is marked first, so the tutorial view is added only once.
		if(game.getFolder() == 0 && game.getLevel() == 0 && !game.getPlayer().isTeached()){//第一关的教程
			game.getPlayer().setTeached(true);//教程不能显示两次
			teach = false;
			GameTeach view = new GameTeach();
			add(view);

		}
		
	}

	@Override
	public void render(float deltaTime) {
		// All drawing coordinates are pixels.
		batcher.setProjectionMatrix(cam.combined);

		batcher.begin();
		
		// Parallax: the background is stretched to map size and scrolls at the screen-to-map ratio
		// of camera speed. For a map twice the screen width, it is drawn twice the viewport width
		// and moves at half the camera's speed.
		if(background != null)
			batcher.draw(background, cam.position.x / (map.getWidth() / Game.WIDTH) - cam.viewportWidth / 2, cam.position.y / (map.getHeight() / Game.HEIGHT) - cam.viewportHeight / 2, 
					cam.viewportWidth * map.getWidth()/Game.WIDTH, cam.viewportHeight * map.getHeight()/Game.HEIGHT, 0,0, Game.WIDTH, Game.HEIGHT, false,false);

		if(backgroundAni != null)
			backgroundAni.draw(backgroundAniAct, batcher, backgroundAniPos.x, backgroundAniPos.y, false);
		
		if(map != null)
			map.draw(cam, batcher);
		
		for (LittleAnimation la : littleAnis)
			la.render(batcher);
		
		// Contrail points are stored in world units and scaled to pixels here.
		for(Vector2 point : contrail)
			sysAni.draw(37, batcher, point.x * PIXEL_TO_WORLD_RATIO, point.y * PIXEL_TO_WORLD_RATIO, false);

		// The batch is closed while the actors draw; each actor receives the camera and the batch.
		batcher.end();
		
		for(GameCharacter actor : actors){
			actor.draw(cam,batcher);
		}
		
		batcher.begin();
		drawLine();
		// Runs a beam effect each frame from laserPos to the current touch end, but only while a
		// stroke is active.
		createLightEffect(end,laserPos,3);
		Effect.renderAll(batcher);
		if(sysAni != null){
			for(int id : tools.keySet()){
				Vector3 value = tools.get(id);
				if(id == OP_NEXT && state != STATE_PASSED)continue;
				// Buttons follow the camera and are scaled by zoom, so they stay fixed on screen.
				// Offset value.x maps to cam.x - (viewportWidth/2 - value.x) * zoom, which is
				// exactly value.x at zoom 1 with the camera centred on the screen.
				sysAni.draw((int)value.z,batcher,cam.position.x - (cam.viewportWidth / 2f - value.x) * cam.zoom,cam.position.y - (cam.viewportHeight / 2f - value.y)*cam.zoom,cam.zoom,cam.zoom,0,false,false);
			}
		}
		// Remaining cuts, drawn next to the cuts icon.
		Tools.drawNum(2, times, batcher, cam.position.x - (cam.viewportWidth/2 - 130*Game.SCALE_W) * cam.zoom, cam.position.y-(cam.viewportHeight/2 - (Game.HEIGHT - 100*Game.SCALE_H)) * cam.zoom, 0, false);
		drawTime();
		drawPencil();
		batcher.end();
	}

		/**
		 * Splits floored seconds into minutes and seconds, so 125.7 s shows 2 and 5.
		 */
		private void drawTime(){
			int time = transformTime(levelTime);
			minute = time / 60;
			time = time % 60;
			sysAni.draw(76, batcher,cam.position.x - (cam.viewportWidth/2 -80*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT - 40*Game.SCALE_H))*cam.zoom,false); // 钟表图标
			if(minute < 10)
				Tools.drawNum(0, minute, batcher, cam.position.x - (cam.viewportWidth/2 -100*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT-40*Game.SCALE_H))*cam.zoom, 0, false, 0);
			else
				Tools.drawNum(0, minute, batcher, cam.position.x - (cam.viewportWidth/2 -100*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT -40*Game.SCALE_H))*cam.zoom, 0, false);
			sysAni.draw(74, batcher, cam.position.x - (cam.viewportWidth/2 -136*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT - 40*Game.SCALE_H))*cam.zoom, false);
			if(time < 10)
				Tools.drawNum(0, time, batcher, cam.position.x - (cam.viewportWidth/2 -142*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT - 40*Game.SCALE_H))*cam.zoom, 0, false, 0);
			else
				Tools.drawNum(0, time, batcher, cam.position.x - (cam.viewportWidth/2 -142*Game.SCALE_W) * cam.zoom,cam.position.y - (cam.viewportHeight/2 - (Game.HEIGHT - 40*Game.SCALE_H))*cam.zoom, 0, false);
		}
		
		/**
		 * Draws sprite frame 1 every LINE_OFF pixels from the stroke's start point towards end. A
		 * 1.2-unit stroke is 120 px, so i runs from 0 to 9 and 10 sprites are drawn.
		 */
		private void drawLine(){
			if(!locusTouch.isEmpty()){
				ResManager resManager = Game.getResManager();
				if(resManager.isLoaded("E_Light.xani")){
					Animation ani = resManager.get("E_Light.xani", Animation.class);
					Vector2 line = new Vector2(end.x - locusTouch.get(0).x, end.y - locusTouch.get(0).y);
					float angle = line.angle();
					float len = line.len() * PIXEL_TO_WORLD_RATIO;
					float dX = (float) ((LINE_OFF) * Math.cos(Math.toRadians(angle)));
					float dY = (float) ((LINE_OFF) * Math.sin(Math.toRadians(angle)));
					for(int i=0; i < len / LINE_OFF; i++)
						ani.draw(1, batcher, locusTouch.get(0).x * PIXEL_TO_WORLD_RATIO + i * dX,locusTouch.get(0).y * PIXEL_TO_WORLD_RATIO + i * dY, 1, 1, 0, false, false);
				}
			}
		}
		
		/**
		 * The pencil shows only while a stroke is active.
		 */
		private void drawPencil(){
			if(!locusTouch.isEmpty()){
				sysAni.draw(77, batcher,end.x*PIXEL_TO_WORLD_RATIO, end.y*PIXEL_TO_WORLD_RATIO,false); // 画笔图标
			}
		}
	
	/**
	 * Type 2 uses v1 alone and scales it to pixels in place. Every other type needs v2 to form the
	 * segment v1 - v2, whose angle and pixel midpoint place the effect. For v1 (3,1) and v2 (1,1),
	 * type 0 gets angle 0, centre (200, 100) and scale 200/250 = 0.8.
	 */
	public void createLightEffect(Vector2 v1, Vector2 v2,int type){
		Vector2 center = null;
    	float scale = 0f;
    	float angle = 0f;
    	
    	if(v2 != null)
    		center = v1.cpy().sub(v2); 
		switch(type){
		case 0://切割时刀光
	    	// Needs a completed pair of cut points.
	    	if(points.size() >= 2)
	    		scale = (center.len() * PIXEL_TO_WORLD_RATIO) / 250f;
	    	else
	    		return;
			
	    	break;
		case 3://手指与时间轨迹的动画
	    	// Only while a stroke is active.
	    	if(locusTouch.size() >= 1)
	    		scale = (center.len() * PIXEL_TO_WORLD_RATIO) / 720f;
	    	else
	    		return;
	    	break;
		case 4:
	    	scale = (center.len() * PIXEL_TO_WORLD_RATIO) / 100f;
	    	Effect effectCorrosion = new LightEffect("E_Destroy.xani",type);
	    	Effect.add(effectCorrosion);
			break;
		}
		
		if(type != 2){
			angle = center.angle();
			center.scl(0.5f);
			center.add(v2);
			center.scl(PIXEL_TO_WORLD_RATIO);
		}
		
    	Effect e = Effect.get(type);
    	// No effect is started when Effect.get returns null for the type.
    	if(e != null){
    		if(type == 0)
    			e.init(0, center, scale, angle,false);
    		else if(type == 1)
    			e.init(0, center, scale, angle, true);
    		else if(type == 2)
    			e.init(0, v1.scl(PIXEL_TO_WORLD_RATIO), 1f, angle, false);
    		else if(type == 3)
    			e.init(1, center, scale, angle, false);
    		else if(type == 4)
    			e.init(2, center, scale, angle, true);
    	}
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Back releases the level's map and background and opens the folder view.
		if(keycode == Keys.BACK){
			clear();
			GameFolders folder = new GameFolders();
			folder.init(CloudCuttingGame.getInstance().getFolder());
			CloudCuttingGame.getInstance().add(folder);
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Unprojected to pixel coordinates; the world positions below divide by
		// PIXEL_TO_WORLD_RATIO.
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		last.set(vec.x, vec.y, 0);//刚点下去时的位置
		
		// Once the result is fixed, presses start no stroke and hit no buttons.
		if(result == -1){
			start.set(vec.x / PIXEL_TO_WORLD_RATIO, vec.y / PIXEL_TO_WORLD_RATIO);
			end.set(vec.x / PIXEL_TO_WORLD_RATIO, vec.y / PIXEL_TO_WORLD_RATIO);
			point.set(vec.x / PIXEL_TO_WORLD_RATIO, vec.y / PIXEL_TO_WORLD_RATIO);
			locusTouch.clear();
			locusTouch.add(new Vector2(vec.x / PIXEL_TO_WORLD_RATIO, vec.y / PIXEL_TO_WORLD_RATIO));
			touchPointer = pointer;
			if(ground != null){ // 判断触点是否在刚体内
				ignoreFirst[0] = false;
				if(ground.testPoint(start))
					ignoreFirst[0] = true;
			}
			
			// A press on a button clears the stroke so nothing is drawn. Before that, each button
			// the press misses starts music track 3 looping, which touchUp pauses.
			for(int id : tools.keySet()){
				Vector3 value = tools.get(id);
				Polygon polygon = sysAni.getCollisionPolygon((int)value.z,cam.position.x - (cam.viewportWidth / 2f - value.x) * cam.zoom,cam.position.y - (cam.viewportHeight / 2f - value.y)*cam.zoom,cam.zoom,cam.zoom,0,false,false);
				if(!polygon.contains(vec.x,vec.y)){
					SoundManager.getInstance().playMusic(3, true, 0.5f);
					continue;
				}
				
				locusTouch.clear(); // 触点在控制按钮上，不绘制轨迹
				return false;
			}
			// A second pointer's press clears last, which touchUp checks before firing any button.
			if(pointer > 0){
				last.set(-1, -1, -1);
			}
		}

		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		// Only the pointer that started the stroke counts, and only while playing.
		if(touchPointer == pointer && result == -1){

			end.set(vec.x / PIXEL_TO_WORLD_RATIO, vec.y / PIXEL_TO_WORLD_RATIO);//手指拖动轨迹
			
			// Once an entry point exists, the ray always runs from it to the current end, so the
			// exit is searched again on each drag. Before that, the stroke is swept in short
			// segments from the previous position.
			if(!points.isEmpty()){//点不为零调射线碰撞cal
				world.rayCast(rayCastCallback, points.getFirst(), end);
			}else{
				// Box2D requires a ray of nonzero length.
				if(end.dst2(start)!=0 && world != null){
					world.rayCast(rayCastCallback, start, end);
				}
				start.set(end);
			}
			
			// Two points mean the stroke has crossed the ground outline twice.
			if(points.size() == 2){
				cut();//开始切割
				// ground may have been replaced by cut(), so this tests the piece that remains, if
				// any.
				if(ground != null)
					isGameOver(ground.getSprite().getOutline());
			}
			// Collected points only survive while the current touch lies inside the ground.
			if(ground != null && !ground.testPoint(end)) // 判断触点是否在刚体内
				points.clear();
	    }

		// The first two-finger drag stores the distance and zoom; later drags set zoom to start +
		// (1 - d/d0). Spreading from 200 px to 300 px at a start zoom of 2.5 gives 2.0. The result
		// is kept at 2.0 or above, then capped by adjustCamera.
		if(Gdx.input.isTouched(0) && Gdx.input.isTouched(1)){//双指缩放
			float distance = (float) Math.sqrt((Gdx.input.getX(0) - Gdx.input.getX(1))*(Gdx.input.getX(0) - Gdx.input.getX(1)) + (Gdx.input.getY(0) - Gdx.input.getY(1))*(Gdx.input.getY(0) - Gdx.input.getY(1)));
			if(touchDistance != 0f){
				cam.zoom = zoom + (1.0f - distance / touchDistance);
				if(cam.zoom < 2.0f)
					cam.zoom = 2.0f;
				adjustCamera();
			}else{
				touchDistance = distance;
				zoom = cam.zoom;
			}
		} else{
			// curr holds the unprojected single-finger position.
			cam.unproject(curr.set(x, y, 0));
		}

		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// A release always ends the stroke and drops collected points, even after the result is
		// fixed.
		locusPoints.clear();
    	points.clear();
		locusTouch.clear();
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		SoundManager sm = SoundManager.getInstance();
		sm.pauseMusic(3);
		if(result == -1){
			CloudCuttingGame game =CloudCuttingGame.getInstance();
			for(int id : tools.keySet()){
				Vector3 value = tools.get(id);
				Polygon polygon = sysAni.getCollisionPolygon((int)value.z,cam.position.x - (cam.viewportWidth / 2f - value.x) * cam.zoom,cam.position.y - (cam.viewportHeight / 2f - value.y)*cam.zoom,cam.zoom,cam.zoom,0,false,false);
				// A button fires only if both the press and the release are inside it.
				if(polygon == null || !polygon.contains(vec.x,vec.y) || !polygon.contains(last.x,last.y))continue;
				
				sm.play("click.ogg");
				switch(id){
				case OP_PAUSE:
					GameMenu menu = new GameMenu();
					menu.init(1);
					add(menu);
					break;
				case OP_RESTART:
					game.loadLevel();
					break;
				case 20:
					GameHelpAbout02 about = new GameHelpAbout02();
					about.init(3);
					add(about);
					break;
				// Ids 11 to 19 each request pay with id minus 8.
				case 11:
					GameChannel.getInstance().pay(3);
					break;
				case 12:
					GameChannel.getInstance().pay(4);
					break;
				case 13:
					GameChannel.getInstance().pay(5);
					break;
				case 14:
					GameChannel.getInstance().pay(6);
					break;
				case 15:
					GameChannel.getInstance().pay(7);
					break;
				case 16:
					GameChannel.getInstance().pay(8);
					break;
				case 17:
					GameChannel.getInstance().pay(9);
					break;
				case 18:
					GameChannel.getInstance().pay(10);
					break;
				case 19:
					GameChannel.getInstance().pay(11);
					break;
				}
				return false;
			}
		}
		// Lifting either of the first two fingers ends the pinch and keeps the current zoom as the
		// next base.
		if(pointer < 2){
			touchDistance = 0f;
			zoom = cam.zoom;
		}
		return false;
	}
	
	/**
	 * Floors non-negative times. 2.6 rounds to 3, which is above 2.6, so 2 is returned; 2.4 rounds
	 * to 2, which is returned as is.
	 */
	public int transformTime(float playTime){
		int num = MathUtils.round(playTime);
		if(playTime >= num)
			return num;
		else
			return num - 1;
	}
	
    /**
     * Win test. The ground outline is moved by the body position, without rotation, and scaled to
     * pixels. It is then checked against the background animation's collision polygon; no overlap
     * wins.
     */
    private void isGameOver(Array<Vector2> polygon){
    	float[] vertices = new float[polygon.size * 2];
    	for(int i=0; i < polygon.size; i++){
			Vector2 v = polygon.get(i).cpy().add(ground.getBody().getPosition());
			vertices[i*2] = v.x * PIXEL_TO_WORLD_RATIO;
			vertices[i*2 + 1] = v.y * PIXEL_TO_WORLD_RATIO;
    	}
    	Polygon polygonGround = new Polygon(vertices);
    	Polygon polygonBack  = backgroundAni.getCollisionPolygon(backgroundAniAct, backgroundAniPos.x, backgroundAniPos.y, 1, 1, 0, false, false);
    	if(polygonBack == null || polygonGround == null) return;
    	if(!Intersector.intersectPolygons(new FloatArray(polygonBack.getTransformedVertices()), new FloatArray(polygonGround.getTransformedVertices()))){
    		gameOver(true);
    	}
    }
	
	/**
	 * Adds to the remaining cuts as is, with no bounds.
	 */
	public void addCutTimes(int times){
		this.times += times;
	}
	
	/**
	 * Splits the ground along the two stored points. The kept piece becomes the new ground at the
	 * front of actors. Every other piece is released, together with any actor whose body position
	 * lies inside it. Whatever happens, finally restarts the stroke at end with no points.
	 */
	private void cut(){
		Body body = ground.getBody();
		Box2dSprite sprite = ground.getSprite();
		FastList<Vector2> localPoints = new FastList<Vector2>();
		// Outlines are in body-local coordinates, so the world points are converted first.
		for(Vector2 point : points)
			localPoints.add(body.getLocalPoint(point).cpy());
		
		FastList<GameCharacter> newActors = null;
		try{
			FastList<Array<Vector2>> polygons = box2dManager.cutPolygon(sprite.getOutline(), localPoints);
			if(polygons != null){
				// A piece with fewer than three vertices abandons the cut and leaves the ground
				// untouched.
				for(Array<Vector2> piece : polygons){
					if(piece.size < 3)
						return;
				}
				
				// Also leaves the kept piece's area in area[0].
				Array<Vector2> validPolygon = getValidPolygon(polygons);
				
				if(validPolygon == null) return;
				newActors = new FastList<GameCharacter>();
				
				// Material and filter are copied from the ground's first fixture.
				Fixture fixture = body.getFixtureList().get(0);
				Filter filter = fixture.getFilterData();
				short groupIndex = filter.groupIndex;
				short categoryBits = filter.categoryBits;
				short maskBits = filter.maskBits;
				
				float restitution = fixture.getRestitution();
				float density = fixture.getDensity();
				float friction = fixture.getFriction();

				for(Array<Vector2> polygon : polygons){
					// Pieces are made counter-clockwise before meshes and bodies are built.
					if(!BayazitDecomposer.IsCounterClockWise(polygon))
						polygon.reverse();
					Mesh[] meshs = box2dManager.create_TextureMeshs(polygon, sprite.getTexture(), sprite.getSpritesScaleFactor() / PIXEL_TO_WORLD_RATIO, true);
					FixtureDef fixtureDef = new FixtureDef();
					fixtureDef.restitution = restitution;

					fixtureDef.density = density;
					fixtureDef.friction = friction;
					// Only the kept piece keeps the ground's filter. The others get category and
					// mask 0, so they collide with nothing.
					if(polygon == validPolygon){//这个判断检查分割过的几何图形
						fixtureDef.filter.groupIndex = groupIndex;
						fixtureDef.filter.categoryBits = categoryBits;
						fixtureDef.filter.maskBits = maskBits;
					}else{
						fixtureDef.filter.groupIndex = -1;
						fixtureDef.filter.categoryBits = 0;
						fixtureDef.filter.maskBits = 0;
					}
					Box2dSprite newSprite = sprite.clone();
					newSprite.setMeshs(meshs);
					newSprite.setOutline(polygon);
					Body newBody = box2dManager.generateChain_SubBody(newSprite, body.getType(), body.getPosition().x, body.getPosition().y, body.getAngle(), fixtureDef);
					GameCharacter actor = GameCharacter.createActor(GameCharacter.ACTOR_GROUND,null);
					// Every piece is made static, whatever the source body type was.
					newBody.setType(BodyDef.BodyType.StaticBody);
					newBody.setUserData(newSprite);
					newSprite.setBody(newBody);
					newSprite.setUserData(actor);
					actor.setBody(newBody);
					actor.setSprite(newSprite);
					// area[0] is the kept piece's area as set by getValidPolygon. When it is at or
					// below targetArea, it is zeroed. Every later piece then also takes this
					// branch, so all pieces, the kept one included, are released and ground is left
					// null.
					if(area[0] <= targetArea){
						area[0] = 0;
						actor.setState(GameCharacter.STATE_DISPOSE);
						newActors.add(actor);
						continue;
					}
					if(polygon != validPolygon){
						actor.setState(GameCharacter.STATE_DISPOSE);
						newActors.add(actor);
						continue;
					}
					// The kept piece goes first, so it is handled before the released ones in the
					// loop below.
					newActors.addFirst(actor);

				}
				
				// The old ground body is destroyed before the pieces are added, so actors never
				// holds both.
				destroyBody(ground.getBody());
				ground = null;

				for(GameCharacter actor : newActors){
					
					if(actor.getState() == GameCharacter.STATE_DISPOSE){
						actors.add(actor);
						
						// Non-ground actors whose body origin lies inside a released piece are
						// released along with it.
						for(GameCharacter gc : actors){
							if(gc instanceof Ground) continue;
							Vector2 pos = gc.getBody().getPosition();
							if(actor.testPoint(pos)){
								if(gc instanceof ElectronLight)
									((ElectronLight)gc).setReleased(false);
								gc.released();
							}
						}
						actor.released();
					}else{
						actors.addFirst(actor);
						ground = actor;
					}
				}
		    	// The points are still set here; finally clears them afterwards.
		    	createLightEffect(points.getFirst(), points.getLast(), 0);//切割时的刀光特效
			}
		}catch(Exception ex){
			// On failure, the bodies of the pieces built so far are destroyed.
			if(newActors != null){
				for(GameCharacter actor : newActors){
					destroyBody(actor.getBody());
				}
			}
		}finally{
			start.set(end);
			points.clear();
			localPoints.clear();
		}

	}
	
	/**
	 * Compares the first two pieces only. The larger wins and its area ends in area[0], the
	 * smaller's in area[1]; equal areas pick one at random. With areas 30 and 70, the second piece
	 * is returned and area[0] = 70. A list of one piece returns null.
	 */
	public Array<Vector2> getValidPolygon(FastList<Array<Vector2>> polygons){
		if(polygons == null || polygons.size() == 0) return null;
		Array<Vector2> polygon = null;
		for(Array<Vector2> p : polygons){
			area[1] = getArea(p);
			if(polygon == null || p == polygon){
				polygon = p;
				area[0] = area[1];
				continue;
			}

			if(area[1] < area[0]){
				return polygon;
			}
			
			if(area[1] > area[0]){
				float temp = area[0];
				area[0] = area[1];
				area[1] = temp;
				polygon = p;
				return polygon;
			}else{
				if(MathUtils.random(0, 1) == 1){
					polygon = p;
				}
				return polygon;
			}
		}

		return null;
	}
	
	/**
	 * Shoelace formula, including the closing edge; the absolute value makes winding irrelevant.
	 * The square (0,0),(2,0),(2,2),(0,2) sums 0+4+4+0 = 8, giving area 4.
	 */
	private float getArea(Array<Vector2> polygon){
		if(polygon == null || polygon.size == 0) return 0;
		float area = 0;
		for(int i=0; i < polygon.size; i++){
			if(i < polygon.size - 1){
				Vector2 p1 = polygon.get(i);
				Vector2 p2 = polygon.get(i + 1);
				area += p1.x * p2.y - p2.x * p1.y;
			}else{
				Vector2 pn= polygon.get(i);
				Vector2 p0 = polygon.get(0);
				area += pn.x * p0.y - p0.x * pn.y;
			}
		}
		return Math.abs(area/2f);
	}


	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);//设置输入源
		Gdx.input.setCatchBackKey(true);//直接上报返回键
	}

	@Override
	public void event(int evt, Object win, Object value) {
		// Event 0 with value 0 counts only when it comes from the result view.
		super.event(evt, win, value);
		if(evt == 0){
			if(((Integer)value).intValue() == 0 && win==gameResult)
				close();// 关闭游戏场景
		}
	}
	
	/**
	 * Releases the map and background and nulls them, so initMap and setBackground load again.
	 */
	public void clear(){
		ResManager resManager = Game.getResManager();
		resManager.unload(background);
		resManager.unload(map);
		background = null;
		map = null;
		teach = true;
	}

	@Override
	public void dispose() {
		for(GameCharacter actor : actors){
			destroyBody(actor.getBody());
		}
		actors.clear();
	}
	
	/**
	 * Snapshot of one post-solve contact: both bodies and the combined normal impulse.
	 */
	class Collision{
		private Body A;
		private Body B;
		private float impulse;
		
		Collision(Body A, Body B, float impulse){
			this.A = A;
			this.B = B;
			this.impulse = impulse;
		}
		
		Body getBodyA(){
			return A;
		}
		
		Body getBodyB(){
			return B;
		}
		
		float getImpulse(){
			return impulse;
		}
	}

	/**
	 * Adds count animations built from the same Lua table; loadLevel disposes them.
	 */
	public void addLittleAnimations(LuaTable lt, int count) {
		for(int i=0; i < count; i++){
			LittleAnimation la = new LittleAnimation(lt);
			littleAnis.add(la);
		}
	}


	/**
	 * Caps zoom so the view is no wider than the map, keeps the view horizontally inside the map
	 * and pins its bottom edge to y = 0. For an 800 px screen and a 1600 px map, zoom is at most
	 * 2, and at zoom 2 the half-width is 800, so x is set to 800. The change takes effect when
	 * update calls cam.update.
	 */
	private void adjustCamera(){
		if(cam == null || map == null)
			return;
		if(cam.zoom > map.getWidth() / Game.WIDTH)
			cam.zoom = map.getWidth() / Game.WIDTH;
		if(cam.position.x - cam.viewportWidth * cam.zoom / 2f < 0)
			cam.position.x = cam.viewportWidth * cam.zoom / 2f;
		if(cam.position.x + cam.viewportWidth * cam.zoom / 2f > map.getWidth())
			cam.position.x = map.getWidth() - cam.viewportWidth * cam.zoom / 2f;
		cam.position.y = cam.viewportHeight * cam.zoom / 2f;
	}
}
