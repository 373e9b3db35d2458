package cn.zaldelor.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import java.io.DataInputStream;

/**
 * 地图
 *
 */
public class Map implements Disposable {
	/**
	 * Cell values of the physical layer. TOP, BOTTOM, LEFT and RIGHT also come back for positions
	 * outside the grid, and values 0..7 double as ImageModule.drawOriented orientations.
	 */
	public static final byte PHYLAYER_NONE = 0;
	public static final byte PHYLAYER_HALF = 1;
	public static final byte PHYLAYER_45 = 2;
	public static final byte PHYLAYER_30_1 = 3;
	public static final byte PHYLAYER_30_2 = 4;
	public static final byte PHYLAYER_FULL = 5;
	public static final byte PHYLAYER_LEFT = 6;
	public static final byte PHYLAYER_RIGHT = 7;
	public static final byte PHYLAYER_BOTTOM = 8;
	public static final byte PHYLAYER_TOP = 9;
	public static final byte PHYLAYER_10 = 10;
	public static final byte PHYLAYER_11 = 11;
	public static final byte PHYLAYER_12 = 12;
	public static final byte PHYLAYER_13 = 13;
	public static final byte PHYLAYER_14 = 14;
	public static final byte PHYLAYER_15 = 15;
	public static final byte PHYLAYER_16 = 16;
	public static final byte PHYLAYER_17 = 17;
	public static final byte PHYLAYER_18 = 18;
	public static final byte PHYLAYER_19 = 19;
	
	private TileLayer[] layers;
	private TileLayerData physicalLayer;
	private int width;
	private int height;
	// 每层的滚动系数
	private byte[] layerStates;

	private boolean looping;	

	/**
	 * Format: a layer-count byte; then for each layer four shorts (tile height, tile width,
	 * rows, columns), a length-prefixed texture name and rows*columns tile shorts. After that, a
	 * flag and an optional physical layer with the same header followed by byte cells.
	 */
	Map(String bmsPath) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(Gdx.files.internal("data/" + bmsPath).read());
			byte layerCount = dis.readByte();
			layers = new TileLayer[layerCount];
			for (int i = 0; i < layerCount; i++) {
				layers[i] = new TileLayer();
				layers[i].tileHeight = dis.readShort();
				layers[i].tileWidth = dis.readShort();

				layers[i].rows = dis.readShort();
				layers[i].columns = dis.readShort();

				// rows is the first array index and pairs with tile height, so grids are stored
				// [y][x]. For example, tile width 32 with 20 columns gives width 640. The last layer
				// wins, and a physical layer overrides it.
				width = layers[i].tileWidth * layers[i].columns;
				height = layers[i].tileHeight * layers[i].rows;

				// 读取imgfile
				int nameLen = dis.readUnsignedByte();
				byte[] nameBytes = new byte[nameLen];
				dis.read(nameBytes, 0, nameLen);
				layers[i].name = "data/" + new String(nameBytes, 0, nameLen);

				layers[i].tiles = new short[layers[i].rows][layers[i].columns];
				for (int j = 0; j < layers[i].rows; j++) {
					 for (int k = 0; k < layers[i].columns; k++) {
						 layers[i].tiles[j][k] = dis.readShort();
					 }
				}
				layers[i].map = this;
			}
			
			if (dis.readBoolean()) {
				physicalLayer = new TileLayerData();
				physicalLayer.tileHeight = dis.readShort();
				physicalLayer.tileWidth = dis.readShort();

				physicalLayer.rows = dis.readShort();
				physicalLayer.columns = dis.readShort();
				
				width = physicalLayer.columns * physicalLayer.tileWidth;
				height = physicalLayer.rows * physicalLayer.tileHeight;
				
				physicalLayer.cells = new byte[physicalLayer.rows][physicalLayer.columns];
				for (int j = 0; j < physicalLayer.rows; j++) {
					 for (int k = 0; k < physicalLayer.columns; k++) {
						 physicalLayer.cells[j][k] = dis.readByte();
					 }
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed; layers read before the failure stay, and later
			// entries stay null.
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void updateLayerPositions(float x, float y) {
		for (int i = 0; i < layers.length; i++) {
			// Layer i moves by x * state[i] / state[last]; the rest goes into the second offset.
			// With states {1, 2, 4} and x=400, layer 0 gets 100 and 300. This requires init to
			// have run and the last state to be nonzero.
			layers[i].setOffset(layerStates[i] * x / layerStates[layers.length - 1], y, x - layerStates[i] * x / layerStates[layers.length - 1], 0);
		}
	}

	final TileLayer[] getLayers() {
		return layers;
	}
	
	/**
	 * Layer textures are not disposed; they were loaded as asset-manager dependencies.
	 */
	@Override
	public void dispose() {
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				TileLayer layer = layers[i];
				if (layer.tiles != null) {
					for (int j = 0; j < layer.rows; j++) {
						layer.tiles[j] = null;
					}
					layer.tiles = null;
				}
				layers[i] = null;
			}
		}
		
		if (physicalLayer != null) {
			if (physicalLayer.cells != null) {
				for (int j = 0; j < physicalLayer.rows; j++) {
					physicalLayer.cells[j] = null;
				}
				physicalLayer.cells = null;
			}
			physicalLayer = null;
		}
		
		layerStates = null;
	}

	public void draw(OrthographicCamera camera, SpriteBatch db) {
		for (int i = 0; i < layers.length; i++) {
			layers[i].draw(camera, db);
		}
	}

	public int getHeight() {
		return height;
	}
	

	public int getPhysicalLayerInfo(float x, float y) {
		return getPhysicalLayerInfo(getTileRow(y), getTileCol(x));
	}
	
	/**
	 * row is checked against rows and col against columns because cells is [y][x]. Rows are tested
	 * first, so a point outside a corner reports TOP or BOTTOM. With no physical layer the result
	 * is 0.
	 */
	public int getPhysicalLayerInfo(int row, int col) {
		if (physicalLayer == null) {
			return 0;
		}
		if (row < 0) {
			return PHYLAYER_TOP;
		} else if (row >= physicalLayer.rows) {
			return PHYLAYER_BOTTOM;
		} else {
			if (col < 0) {
				return PHYLAYER_LEFT;
			} else if (col >= physicalLayer.columns) {
				return PHYLAYER_RIGHT;
			} else {
				return physicalLayer.cells[row][col];
			}
		}
	}


	public float getScrollStepX() {
		return 0;
	}

	public float getScrollStepY() {
		return 0;
	}

	public int getTileCol(float x) {
		// Rounds down, so x = -0.5 tiles gives column -1, which reads as LEFT.
		return (int) Math.floor(x / getTileW());
	}

	public float getTileH() {
		return layers[layers.length - 1].tileHeight;
	}

	public int getTileRow(float y) {
		// y counts up from the bottom while rows count down from the top. For example, height 480,
		// tile height 32 and y=470 give row 0.
		return (int) Math.floor((height - y) / getTileH());
	}

	public float getTileW() {
		return layers[layers.length - 1].tileWidth;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Must run before update. A null array gives every layer 1, and a shorter array repeats its
	 * last value. An empty non-null array throws.
	 */
	public void init(boolean scrollable, byte[] stateValues) {
		looping = scrollable;
		layerStates = new byte[layers.length];
		
		if (stateValues == null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].computeTilesPerRow();
				layerStates[i] = 1;
			}
			return;
		}
		for (int i = 0; i < layers.length; i++) {
			layers[i].computeTilesPerRow();
			if (i < stateValues.length) {
				layerStates[i] = stateValues[i];
			} else {
				layerStates[i] = stateValues[stateValues.length - 1];
			}
		}
	}

	public boolean isMapLoop() {
		return looping;
	}

	public void update(OrthographicCamera cam) {
		Vector3 pos = new Vector3();
		pos.set(0, 0 ,0);
		cam.unproject(pos);
		// Screen (0, 0) is the top-left corner; y is converted to the distance from the map top.
		updateLayerPositions(pos.x, height - pos.y);
	}
}
