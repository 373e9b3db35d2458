/*
 * Loads Map assets for an AssetManager. getDependencies parses the map file and requests one
 * texture per layer. loadSync, called after those textures load, gives each layer its texture and
 * returns the map. The map parsed in the first call waits in a field for the second, so the two
 * calls must come in that order for the same file.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public class MapLoader extends AsynchronousAssetLoader<Map, MapLoader.MapParameter> {

	private Map map;
	
	public MapLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, MapParameter parameter) {
		
	}
	
	@Override
	public Map loadSync(AssetManager manager, String fileName, FileHandle file, MapParameter parameter) {
		for (TileLayer layer : map.getLayers()) {
			// Layer names already carry the "data/" prefix, matching the descriptors requested in
			// getDependencies.
			layer.setTexture(manager.get(layer.name, Texture.class));
		}
		return map;
	}


	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, MapParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		map = new Map(fileName);
		
		for (TileLayer layer : map.getLayers()) {
			deps.add(new AssetDescriptor<Texture>(layer.name, Texture.class));
		}
		return deps;
	}
	
	static public class MapParameter extends AssetLoaderParameters<Map> {
		
	}
}
