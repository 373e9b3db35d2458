/*
 * A physics-driven character that drifts with zero gravity, and whose speed is rescaled after
 * contacts and collisions. After release it fades out. Once fully faded it either respawns inside
 * the ground outline after its revive delay or hands its body to the scene for destruction. The
 * respawn path restores the collision filter that released() saved. createLight and createBody
 * build child characters from Lua global tables and place them at this character's position.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;

public class Electron extends GameCharacter {
	
	protected float attackF;
	protected boolean released;
	/**
	 * Countdown in seconds to a respawn attempt, reset from getReviveTime() in init and after each
	 * respawn.
	 */
	private float reviveTime;

	/**
	 * Filter values of the first fixture, saved by released() and written back to every fixture on
	 * respawn.
	 */
	private short categoryBits;
	private short maskBits;
	private short groupIndex;
	protected static final byte WORM_LIGHT_DIE = 7;
	
	/**
	 * Released characters lose 0.5 opacity per second, so the fade from 1 takes two seconds, and
	 * nothing is drawn at 0 or below.
	 */
	protected float alpha = 1f;
	
	private float angleRotation = 0.0f;  //动画旋转角度
	
	protected Vector2 tempLineV;   //临时存储的线速度
	
	@Override
	public void init() {
		if(body != null) {
			body.setGravityScale(0f);
			if(velocity != null) body.setLinearVelocity(velocity);
			// Vector2.angle() is in degrees, so a velocity of (0, 1) gives 90 and a rotation of 0.
			angleRotation = body.getLinearVelocity().angle() - 90f;
			attackF = attackFreq;
			reviveTime = getReviveTime();
			
			tempLineV = new Vector2();
		}
	}

	@Override
	public void action() {}

	@Override
	public void update(float deltaTime) {
		if(ani != null) ani.update(deltaTime);
		// When the timer runs out, the fixture is reset to the radius field.
		if(stateTime > 0) {
			stateTime -= deltaTime;
			if(stateTime <= 0) {
				changeRadius(radius);
			}
		}
		
		if(released) {
			alpha -= deltaTime/2;
		}
		// Once fully faded, a reviving character waits out reviveTime. It respawns only if the
		// scene's first area value is positive; otherwise, or without revive, its body is handed
		// to destroyBody.
		if(alpha <= 0) {
			if(isRevive()) {
				reviveTime -= deltaTime;
				if(reviveTime <= 0) {
					CloudCuttingGame game = CloudCuttingGame.getInstance();
					GameScene scene = game.getScene();
					if(scene.getArea()[0] > 0) {
						reviveTime = getReviveTime();
						released = false;
						initAnimaiton(ani, ACTOR_STATE_RUN, actorType-1);
						
						// The outline is offset by the ground body's position before an interior
						// point is picked.
						Vector2 v = polygonInteriorPoint(scene.getGround().getSprite().getOutline(), scene.getGround().getBody().getPosition());
						body.setActive(true);
						body.setLinearVelocity(new Vector2(MathUtils.random(-2f, 2f), MathUtils.random(-2f, 2f)));
						body.setTransform(v, body.getLinearVelocity().angle());
						
						// Within this class, gravity is raised only by released(), so a non-zero
						// scale means the filter was cleared and must be restored.
						if(body.getGravityScale() != 0) {
							Filter filter = new Filter();
							filter.groupIndex = groupIndex;
							filter.categoryBits = categoryBits;
							filter.maskBits = maskBits;
							for(Fixture fixture : body.getFixtureList()) {
								fixture.setFilterData(filter);
							}
							body.setGravityScale(0f);
						}
						
						alpha = 1f;
					}else {
						scene.destroyBody(body);
					}
				}
			}else {
				CloudCuttingGame game = CloudCuttingGame.getInstance();
				GameScene scene = game.getScene();
				scene.destroyBody(body);
			}
		}
	}
	
	public boolean isReleased() {
		return released;
	}
	
	/**
	 * A sprite renders itself; otherwise the animation is drawn in its own batch pass at the
	 * current alpha, and the batch colour is restored afterwards.
	 */
	@Override
	public void draw(Camera cam, SpriteBatch batcher) {
		if(alpha <= 0) return;
		if(sprite != null) {
			sprite.render(cam);
		}else if(ani != null) {
			batcher.begin();
			Color color = batcher.getColor().cpy();
			batcher.setColor(1, 1, 1, alpha);
			// Physics units are multiplied by 100 for drawing: a body at (2, 3) with center (0.5,
			// 0.5) draws at (150, 250).
			Vector2 pos = body.getWorldCenter().cpy();
			pos.sub(center);
			ani.draw(act, batcher, pos.x*100, pos.y*100, center.x*100, center.y*100, width*100, height*100, angleRotation);
			batcher.setColor(color);
			batcher.end();
		}
	}
	
	/**
	 * On touching Ground, a stopped body gets its initial velocity back. A slow one (squared speed
	 * under 10) is rescaled to a squared speed of 5: for (1, 1) the factor is sqrt(10/4) ≈ 1.58.
	 */
	@Override
	public void beginContact(GameCharacter actor) {
		if(actor instanceof Ground) {
			Vector2 v = body.getLinearVelocity();
			float len2 = v.len2();
			if(len2 == 0) {
				body.setLinearVelocity(velocity);
			}else if(len2 < 10) {
				float ratio = (float) Math.sqrt(10.0 / (v.len2() * 2.0));
				body.setLinearVelocity(v.x * ratio, v.y * ratio);
			}
		}
	}

	/**
	 * After a collision, the squared speed becomes half of velocity's squared length, keeping the
	 * direction; a stopped body takes velocity with random axis signs instead. With velocity (2,
	 * 0) and current (3, 4), the factor is sqrt(4/50) ≈ 0.28, giving about (0.85, 1.13).
	 */
	@Override
	public void collisionProcessing(GameCharacter actor, float impulse) {
		if(body == null) return;
		Vector2 v = body.getLinearVelocity();
		float len2 = v.len2();
		if(len2 == 0) {
			body.setLinearVelocity(MathUtils.randomBoolean() ? velocity.x : -velocity.x, 
									MathUtils.randomBoolean() ? velocity.y : -velocity.y);
		}else {
			float ratio = (float) Math.sqrt(velocity.len2() / (len2 * 2.0));
			body.setLinearVelocity(v.x * ratio, v.y * ratio);
		}
		angleRotation = body.getLinearVelocity().angle() - 90f;
	}

	@Override
	public void draged() {}
	
	public void setReleased(boolean released) {
		this.released = released;
	}
	
	/**
	 * Runs once. It saves the first fixture's filter, then clears group, category and mask on
	 * every fixture so the body collides with nothing while it falls under full gravity, starting
	 * upward at speed 2.
	 */
	@Override
	public void released() {
		if(released) return;
		released = true;
		Fixture fixture = body.getFixtureList().get(0);
		Filter filter = fixture.getFilterData();
		groupIndex = filter.groupIndex;
		categoryBits = filter.categoryBits;
		maskBits = filter.maskBits;
		filter.groupIndex = -1;
		filter.categoryBits = 0;
		filter.maskBits = 0;
		for(Fixture ff : body.getFixtureList()) {
			ff.setFilterData(filter);
		}
		body.setGravityScale(1f);
		body.setLinearVelocity(0f, 2f);
	}

	/**
	 * Deactivating and reactivating the body around the shape change makes Box2D rebuild its
	 * broad-phase entries at the new size; only the first fixture is resized.
	 */
	@Override
	public void changeRadius(float radius) {
		body.setActive(false);
	    Fixture f = body.getFixtureList().get(0);
	    f.getShape().setRadius(radius);
	    body.setActive(true);
	    setWidth(radius * 2);
	    setHeight(radius * 2);
	    setCenter(new Vector2(radius, radius));
	}
	
    /**
     * Moves the outline to world position and returns the first midpoint between two vertices at
     * least two apart that lies inside it. An outline with three or fewer vertices tries no pair
     * and returns the mean of its vertices.
     */
    private Vector2 polygonInteriorPoint(Array<Vector2> polygon, Vector2 pos) {
    	Array<Vector2> temp = new Array<Vector2>();
    	for(Vector2 v : polygon) {
    		temp.add(v.cpy().add(pos));
    	}
	    Vector2 center = new Vector2();
	    for (Vector2 v : temp) center.add(v);
	    // An empty outline divides by zero here and gives NaN coordinates.
	    center.scl(1f / temp.size);
	    float size = temp.size;
	    for (int i = 0; i < size; i++) {
	        for (int j = i + 2; j < size; j++) {
	            Vector2 v1 = temp.get(i);
	            // j is reset to 0 on reaching the last index, before it is used, and the scan for
	            // this i ends when j reaches i-2, i-1 or i.
	            if (j == size-1) {
	                j = 0;
	            }
	            if (j == i || j == i - 2 || j == i - 1) break;
	            Vector2 v2 = temp.get(j);
	            center = v1.cpy().sub(v2).scl(0.5f).add(v2);
	            if (Intersector.isPointInPolygon(temp, center)) {
	                return center;
	            }
	        }
	    }
		// If no tried midpoint is inside, the last one tried is returned.
		return center;
	}
    
    
    /**
     * 创建尖锐光线和穿透光线
     */
	public void createLight(GameCharacter actor, byte type) {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaState luaState = game.getLuaState();
		LuaTable ltBody = null;
		// Only ACT_WORM_FIRE_LIGHT and ACT_WORM_FIRE_LIGHT_END select a Lua table; any other type
		// leaves ltBody null.
		switch(type) {
		case ElectronLight.ACT_WORM_FIRE_LIGHT:
			ltBody = (LuaTable) luaState.getEnvironment().rawget("SPLIT_ELECTRON1");
			break;
		case ElectronLight.ACT_WORM_FIRE_LIGHT_END:
			ltBody = (LuaTable) luaState.getEnvironment().rawget("SPLIT_ELECTRON2");
			break;
		}
		
		createBody(ltBody, actor, type);
	}
	
	//创建光线
	private void createBody(LuaTable ltBody, GameCharacter actor, byte lightType) {
		GameScene scene = CloudCuttingGame.getInstance().getScene();
		Object o;
		//盒子类型
		BodyDef.BodyType bdType = BodyDef.BodyType.DynamicBody;
		// Each optional key keeps the default assigned above when the table lacks it.
		o = ltBody.rawget("type");
		if(o != null) {
			// The number indexes BodyType's declaration order: 0 static, 1 kinematic, 2 dynamic.
			bdType = BodyDef.BodyType.values()[BaseLib.rawTonumber(o).intValue()];
		}
		//密度
		float density = 0;
		o = ltBody.rawget("density");
		if(o != null) {
			density = BaseLib.rawTonumber(o).floatValue();
		}
		//摩擦力
		float friction = 0;
		o = ltBody.rawget("friction");
		if(o != null) {
			friction = BaseLib.rawTonumber(o).floatValue();
		}
		//恢复系数
		float restitution = 0;
		o = ltBody.rawget("restitution");
		if(o != null) {
			restitution = BaseLib.rawTonumber(o).floatValue();
		}
		//碰撞过滤
		LuaTable filter = (LuaTable) ltBody.rawget("filter");
		//形状
		int shapeType = 2;
		o = ltBody.rawget("shape");
		if(o != null) {
			shapeType = BaseLib.rawTonumber(o).intValue();
		}
		//角色类型
		int actorType = 0;
		o = ltBody.rawget("actor");
		if(o != null) {
			actorType = BaseLib.rawTonumber(o).intValue();
		}
		GameCharacter newActor = createActor(actorType, actor);
		//资源
		String source = null;
		o = ltBody.rawget("source");
		if(o != null) {
			source = BaseLib.rawTostring(o);
		}
		//动作
		int act = 0;
		o = ltBody.rawget("act");
		if(o != null) {
			act = BaseLib.rawTonumber(o).intValue();
		}
		//初始速度(角度) 
		Vector2 v = null;
		o = ltBody.rawget("velocity");
		if(o != null) {
			v = new Vector2();
			v.set(BaseLib.rawTonumber(((LuaTable) o).rawget(1)).floatValue(), BaseLib.rawTonumber(((LuaTable) o).rawget(2)).floatValue());
		}
		//携带能量
		float attackFreq = 100;
		o = ltBody.rawget("attackFreq");
		if(o != null) {
			attackFreq = BaseLib.rawTonumber(o).floatValue();
		}
		//活角色，死亡分解个数
		byte bearCount = 0;
		o = ltBody.rawget("bearCount");
		if(o != null) {
			bearCount = BaseLib.rawTonumber(o).byteValue();
		}
		//是否复活
		boolean revive = false;
		o = ltBody.rawget("revive");
		if(o != null) {
			// The Lua value must be a Boolean, or the cast throws ClassCastException.
			revive = (boolean) o;
		}
		//复活时间
		float reviveTime = 0;
		o = ltBody.rawget("reviveTime");
		if(o != null) {
			reviveTime = BaseLib.rawTonumber(o).floatValue();
		}
		//子弹
		boolean bullet = false;
		o = ltBody.rawget("bullet");
		if(o != null) {
			bullet = (boolean) o;
		}
		
		switch(shapeType) {
		case 2:
			BodyDef bd = new BodyDef();
			float radius, hurtRadius, hurtTime;
			CircleShape circle = new CircleShape();
			radius = BaseLib.rawTonumber(ltBody.rawget("radius")).floatValue() * Game.SCALE_W;
			hurtRadius = BaseLib.rawTonumber(ltBody.rawget("hurtRadius")).floatValue() * Game.SCALE_W;
			hurtTime = BaseLib.rawTonumber(ltBody.rawget("hurtTime")).floatValue();
			circle.setRadius(radius);
			FixtureDef fd = new FixtureDef();
			fd.shape = circle;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if(filter != null) {
				// The filter table is positional: group index, category bits, mask bits.
				fd.filter.groupIndex = BaseLib.rawTonumber(filter.rawget(1)).shortValue();
				fd.filter.categoryBits = BaseLib.rawTonumber(filter.rawget(2)).shortValue();
				fd.filter.maskBits = BaseLib.rawTonumber(filter.rawget(3)).shortValue();
			}
			bd.type = bdType;
			bd.angularDamping = 0.2f;
			if(actor.getBody().getPosition() != null) bd.position.set(actor.getBody().getPosition());
			Body body = scene.getWorld().createBody(bd);
			body.createFixture(fd);
			Vector2 parentVelocity = actor.getBody().getLinearVelocity();  //父亲电子的线速度
			// Type 8 children move at ten times the parent's velocity and type 9 at twice it. Type
			// 10 jitters v instead, flipping each axis sign at random and adding up to 0.5, so (1,
			// 2) may become about (-1.3, 2.4).
			if(lightType == 8) {
				body.setLinearVelocity(parentVelocity.x * 10, parentVelocity.y * 10); //提升爆炸电子的线速度
			}else if(lightType == 9) {
				body.setLinearVelocity(parentVelocity.x * 2, parentVelocity.y * 2);
			}else if(lightType == 10) {
				v.set(
						MathUtils.randomBoolean() ? MathUtils.random(v.x-0.5f, v.x+0.5f) : MathUtils.random(-v.x-0.5f, -v.x+0.5f),
						MathUtils.randomBoolean() ? MathUtils.random(v.y-0.5f, v.y+0.5f) : MathUtils.random(-v.y-0.5f, -v.y+0.5f));
			}
			
			body.setBullet(bullet);
			body.setFixedRotation(true);
			// The child inherits this character's score, becomes the body's user data and is
			// inserted at index 2 of the scene's actor list.
			if(newActor != null) {
				newActor.setBody(body);
				newActor.setBodyType(bdType);
				newActor.setRadius(radius);
				newActor.setHurtRadius(hurtRadius);
				newActor.setHurtTime(hurtTime);
				newActor.setWidth(radius * 2);
				newActor.setHeight(radius * 2);
				newActor.setCenter(new Vector2(radius, radius));
				newActor.setVelocity(v);
				if(source != null) {
					if(source.endsWith(".xani")) newActor.initAnimaiton(Game.getResManager().loadSync(source, Animation.class), 0, act);
				}
				newActor.setScore(score);
				newActor.setSource(source);
				newActor.setRevive(revive);
				newActor.setReviveTime(reviveTime);
				newActor.setAttackFreq(attackFreq);
				newActor.setBearCount(bearCount);
				newActor.init();
				
				body.setUserData(newActor);
				scene.getActors().add(2, newActor);
			}
			// The fixture holds its own copy of the shape, so the CircleShape can be disposed.
			circle.dispose();
			break;
		}
	}
	
}
