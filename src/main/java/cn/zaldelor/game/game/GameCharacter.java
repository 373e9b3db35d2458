/*
 * Defines the abstract base for physics-backed game objects: each holds a Box2D body and,
 * optionally, a Box2dSprite or an Animation, plus combat values such as hp, hurt and radius.
 * createActor maps a type code to a concrete subclass and stamps actorType on it, and subclasses
 * supply the lifecycle hooks. Hit testing and drawing both use the sprite when one is set and
 * otherwise fall back to the body's fixtures or the animation. exploded fetches the current scene
 * from CloudCuttingGame, turns the sprite's sub-sprites into new actors, pushes nearby non-static
 * bodies away and finally asks the scene to destroy this body.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.box2d.Box2dManager;
import cn.zaldelor.box2d.Box2dSprite;
import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

import java.util.Collection;

import javolution.util.FastList;

/** 对动态对象的描述*/
public abstract class GameCharacter {
    /**
     * Type codes passed to createActor; codes 4 to 6 all build a SplitElectron but keep their
     * distinct value in actorType, and codes 8 to 10 build nothing there.
     */
    public static final byte ACTOR_GROUND = 0;
    /** 静电子*/
    public static final byte ACTOR_STILL = 1;
    /** 快电子*/
    public static final byte ACTOR_FAST_ELECTRON = 2;
    /** 慢电子*/
    public static final byte ACTOR_SLOW_ELECTRON = 3;
    /** 分裂的电子*/
    public static final byte ACTOR_SPLIT_ELECTRON0 = 4;
    public static final byte ACTOR_SPLIT_ELECTRON1 = 5;
    public static final byte ACTOR_SPLIT_ELECTRON2 = 6;
    /** 火虫炸弹*/
    public static final byte ACTOR_WORM_LIGHT_FIRE = 8;
    /** 果汁虫炸弹*/
    public static final byte ACTOR_WORM_LIGHT_JUICE = 9;
    /** 熊虫炸弹*/
    public static final byte ACTOR_WORM_LIGHT_BEAR = 10;

    /* 动画状态*/
    public static final byte ACTOR_STATE_APPEAR = 0;
    public static final byte ACTOR_STATE_RUN = 1;
    public static final byte ACTOR_STATE_ATTACK = 2;
    public static final byte ACTOR_STATE_DIE = 3;
    
    /* 状态*/
    public static final int STATE_WAIT = 0;
    public static final int STATE_DRAGED = 1;
    public static final int STATE_RELEASED = 2;
    public static final int STATE_ACTION = 3;
    public static final int STATE_EXPLODE = 4;
    /**
     * exploded gives every fragment actor it creates the STATE_DISPOSE state.
     */
    public static final int STATE_DISPOSE = 5;
    
    /**刚体类型*/
    protected BodyDef.BodyType bodyType;
    /**
     * Particle effect table, only stored and returned through setParticleEffect and
     * getParticleEffect.
     */
    protected LuaTable ltPE;
    /** 中心点*/
    protected Vector2 center;
    /** 刚体*/
    protected Body body;
    /** 长宽*/
    protected float width, height;
    /** 半径*/
    protected float radius;
    /** 现在的血量*/
    protected float hp;
    /** 基本血量*/
    protected float baseHp;
    /**基础攻击力*/
    protected float hurt;
    /**伤害范围*/
    protected float hurtRadius;
    /**伤害作用时间*/
    protected float hurtTime;
    /**
     * Revive flag and time are only stored and returned through their accessors in this class.
     */
    protected boolean revive;
    protected float reviveTime;
    /** 当前状态,用于维护特殊对象的状态*/
    protected int state;
    /** 定时更改/维护一些动作*/
    protected float stateTime = -1;
    /** 记录被包含的对象类型，诸如机关内容等。*/
    private String source;
    public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	/** 属性标识*/
    protected String prop;
    /** 动画*/
    protected Animation ani;
    protected byte bearCount;
    /** 这个角色是否被炸弹崩死了*/
    protected boolean exploded;
    /**
     * scale and velocity are only held here; the drawing code in this class does not read them.
     */
    protected float scale;
    protected Vector2 velocity;
    /**
     * When set, the sprite takes precedence over the body fixtures in testPoint and over ani in
     * draw and initAnimaiton.
     */
    protected Box2dSprite sprite;

    public Animation getAni() {
        return ani;
    }

    public void setAni(Animation ani) {
        this.ani = ani;
    }

    protected float attackFreq;
    public float getAttackFreq() {
        return attackFreq;
    }

    public void setAttackFreq(float attackFreq) {
        this.attackFreq = attackFreq;
    }

    public byte getBearCount() {
        return bearCount;
    }

    public void setBearCount(byte bearCount) {
        this.bearCount = bearCount;
    }

    protected int score;
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isExploded() {
        return exploded;
    }

    public void setExploded(boolean exploded) {
        this.exploded = exploded;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector2 velocity) {
        this.velocity = velocity;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getHurtRadius() {
        return hurtRadius;
    }

    public void setHurtRadius(float hurtRadius) {
        this.hurtRadius = hurtRadius;
    }

    public float getHurtTime() {
        return hurtTime;
    }

    public void setHurtTime(float hurtTime) {
        this.hurtTime = hurtTime;
    }

    public boolean isRevive() {
        return revive;
    }

    public void setRevive(boolean revive) {
        this.revive = revive;
    }

    public float getReviveTime() {
        return reviveTime;
    }

    public void setReviveTime(float reviveTime) {
        this.reviveTime = reviveTime;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public float getStateTime() {
        return stateTime;
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    /**
     * 判断指定的一点是否在碰撞图形之中
     */
    public boolean testPoint(Vector2 screenXY) {
        // Without a body the point is never inside. With a sprite, the sprite's own test decides.
        // Otherwise the point counts as inside if any fixture of the body contains it, and a body
        // with no fixtures yields false.
        if (body != null) {
            if (sprite == null) {
                Array<Fixture> fixtures = body.getFixtureList();
                for (Fixture fix : fixtures) {
                    if (fix.testPoint(screenXY)) {
                        return true;
                    }
                }
                return false;
            } else {
                return sprite.testPoint(screenXY);
            }
        }
        return false;
    }

    /**不同的对象，在不同的状态下有不同的处理方法*/
    public abstract void init();
    
    public abstract void action();
    
    public abstract void update(float detalTime);
    /** 道具被拖动时,本方法被调用*/
    public abstract void draged();
    /** 道具被放手时,本方法被调用*/
    public abstract void released();
    /**
     * Motionless implements this by resizing its first fixture's shape and setting width and
     * height to the diameter.
     */
    public abstract void changeRadius(float r);
    /** 碰撞时,本方法被调用 */
    public abstract void collisionProcessing(GameCharacter collisionActor, float force);
    /** 碰撞开始时调用 */
    public abstract void beginContact(GameCharacter collisionActor);
    /**
     * 强制爆炸，对范围内的其他对象施加冲量
     * @param radius 爆炸半径
     * @param strength 冲量倍数
     */
    public void exploded(float radius, float strength) {
    	// Scratch vectors reset for each actor; forcePos is later replaced by a fresh copy of the
    	// target's center.
    	Vector2 forcePos = new Vector2(0,0);
    	Vector2 forceVec = new Vector2(0,0);
    	CloudCuttingGame cloudCutting = CloudCuttingGame.getInstance();
    	 GameScene scene = cloudCutting.getScene();
    	 // Without a scene nothing happens at all, and this body is not destroyed either.
    	 if(scene!=null){
    		 Collection<GameCharacter> actorList = scene.getActors();
    		 
    		// Each valid sub-sprite becomes a new actor of this actor's type, linked to the sprite
    		// and its body, marked STATE_DISPOSE and added to the same actor collection, so the
    		// blast loop below also reaches these fragments.
    		if (sprite != null) {
    			Box2dManager manager = sprite.getManager();
    			FastList<Box2dSprite> spriteList = manager.generateSubSprites(sprite);
    			for (Box2dSprite s : spriteList) {
    				if (s.isValid()) {
    					GameCharacter actor = GameCharacter.createActor(actorType, null);
    					s.setUserData(actor);
    					actor.setSprite(s);
    					actor.setBody(s.getBody());
    					actor.setExploded(false);
    					actor.setState(STATE_DISPOSE);
    					actorList.add(actor);
    				}
    			}
    		}
    		 
            // The blast origin is this body's world center; this body and static bodies are not
            // pushed.
            Vector2 pos = body.getWorldCenter();
            for(GameCharacter actor:actorList) {
        		Body b = actor.getBody();
        		if(b == body || b.getType()==BodyDef.BodyType.StaticBody) {
        			continue;
        		}
        		forcePos.set(0, 0);
        		forceVec.set(0, 0);
        		Vector2 direction = b.getWorldCenter().cpy();
        		direction.sub(pos);
        		float len = direction.len();
        		// The impulse falls off linearly and reaches zero at the blast radius. With radius
        		// 3 and a body 1 away, the magnitude is 2 * Game.SCALE_W before strength is
        		// applied; bodies at or beyond the radius are skipped.
        		float impulse =  (radius - len) * Game.SCALE_W;
        		if(impulse<=0) {
        			continue;
        		}
        		// Dividing by len gives a unit vector away from the blast, so forceVec has length
        		// impulse before strength is applied.
        		forceVec.x = direction.x*impulse/len;
        		forceVec.y = direction.y * impulse/len;
        		forceVec.scl(strength);
        		
            	b.setAwake(true);
        		if(actor!=null){
	            	// The impulse is applied at a random point inside the actor's width-by-height
	            	// box around its center, so an off-center hit also adds spin. The actor is
	            	// then told of a collision with no partner, using the final impulse length as
	            	// the force.
	            	forcePos = b.getWorldCenter().cpy();
	            	forcePos.sub(MathUtils.random(-actor.getWidth()/2, actor.getWidth()/2), MathUtils.random(-actor.getHeight()/2,actor.getHeight()/2));
	        		b.applyLinearImpulse(forceVec, forcePos, true);
	        		
        			actor.collisionProcessing(null, forceVec.len()); 
        		}
            }
	        
            // The body is destroyed only after the loop, which has used its center as the origin
            // for every actor.
            scene.destroyBody(body);
    	 }    	 
    }
    
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
    public BodyDef.BodyType getBodyType() {
        return bodyType;
    }
    public void setBodyType(BodyDef.BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public float getHp() {
        return hp;
    }

    /**
     * baseHp is reset as well, so each call through this setter moves the base value together with
     * the current one.
     */
    public void setHp(float hp) {
        this.hp = hp;
        this.baseHp = hp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getHurt() {
        return hurt;
    }

    public void setHurt(float hurt) {
        this.hurt = hurt;
    }

    /** 绘制角色*/
    public void draw(Camera camera, SpriteBatch batcher) {
        // A sprite renders itself with the camera. Otherwise the animation is drawn inside its own
        // begin/end pair, so the batcher must not already be drawing when draw is called.
        if(sprite!=null){
            sprite.render(camera);
        }else if (ani!= null) {
			batcher.begin();
			float angle = MathUtils.radiansToDegrees*body.getAngle();//弧度转换成角度
			// Subtracting center from the world center gives the drawing origin. Positions, origin
			// and sizes are all scaled by 100f, and the body's angle is converted from radians to
			// degrees.
			Vector2 position = body.getWorldCenter().cpy();
			position.sub(center);

			ani.draw(act, batcher, position.x * 100f, position.y * 100f, center.x * 100f, center.y * 100f, width * 100f, 100f * height, angle);
			batcher.end();
		}
    }

    /** 当前的动画状态，目前以 0：出场，1：走，2：攻击，3：死亡 */
    protected int act_state = 0;
    
	/** 当前动作*/
    protected int act;
    /**
     * With a sprite, only the action index is forwarded to it, and ani, act_state and act stay as
     * they were. Without one, a null ani changes nothing; otherwise the animation, state and
     * action are stored and initAction(act, 0) is called.
     */
    public void initAnimaiton(Animation ani, int actState, int newAct){
    	if(sprite!=null){
    		sprite.initAction(newAct);
    	}else{
			if (ani != null) {
				this.ani = ani;
				this.act_state = actState;
				this.act = newAct;
				this.ani.initAction(act, 0);
			}
		}
    }

    /** 宽和高*/
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Vector2 getCenter() {
        return center;
    }

    public void setCenter(Vector2 center) {
        this.center = center;
    }

    /** 关联的粒子效果*/
    public void setParticleEffect(LuaTable ltPE) {

        this.ltPE = ltPE;
    }

    /** 关联的粒子效果*/
    public LuaTable getParticleEffect() {
        return ltPE;
    }

    /**
     * Codes with no case, including 7 to 10, return null, and no actorType is set for them.
     */
    public static GameCharacter createActor(int type, GameCharacter ac) {
        GameCharacter actor = null;

        switch (type) {
            case ACTOR_GROUND:
                actor = new Ground();
                break;
            case ACTOR_STILL:
                actor = new StillElectron();
                break;
            case ACTOR_FAST_ELECTRON:
                actor = new FastElectron();
                break;
            case ACTOR_SLOW_ELECTRON:
                actor = new SlowElectron();
                break;
            case ACTOR_SPLIT_ELECTRON0:
            case ACTOR_SPLIT_ELECTRON1:
            case ACTOR_SPLIT_ELECTRON2:
                actor = new SplitElectron();
                break;
        }

        if (actor != null) {
            // actorType is assigned after construction, so subclass constructors still see the
            // default 0.
            actor.actorType = type;
        }
        return actor;
    }

    public Box2dSprite getSprite() {
        return sprite;
    }

    public void setSprite(Box2dSprite sprite) {
        this.sprite = sprite;
    }

    /** 角色类型*/
    protected int actorType;

    public int getActorType() {
        return actorType;
    }
}
