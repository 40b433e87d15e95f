package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>ProxySkin</code> is a Skin which requires only to see another
 * instance to get the Shader to use for the mesh.  Mappings are
 * listed between mesh names and other mesh names.  The value will be
 * used in the lookup of the non-proxy skin, and the Shader
 * found there will be used for the mesh.
 * 
 */
public class ProxySkin extends Skin {

    /** <code>proxied</code>
     * The skin to use for lookup.
     */
    private Skin proxied;
    /** <code>nameMap</code>
     * The map to use for name transformation.
     */
    private Map nameMap = new HashMap();

    /**
     * Instantiates a new <code>ProxySkin</code> object.
     * @param proxied the skin to use for looking up names.
     */
    public ProxySkin(Skin proxied) {
        // proxied may be null here, but getShader throws NullPointerException until a skin is set.
        this.proxied = proxied;
    }

    /**
     * <code>getShader</code> looks up the shader in the internal skin
     * based on the name mapped to the submitted name.
     * @param meshName the name of the mesh to get mapped.
     */
    public Shader getShader(String meshName) {
        // Only one lookup step happens here. A name with no mapping passes null to the proxied
        // skin, and what comes back then depends on that skin.
        return proxied.getShader((String)nameMap.get(meshName));
    }

    /**
     * <code>getProxied</code> retrieves the internal skin being used for
     * lookup.
     * @return the skin used for lookups.
     */
    public Skin getProxied() {
        return proxied;
    }

    /**
     * <code>setProxied</code> defines the skin to use for lookups.
     * @param proxied the skin to use for lookups.
     */
    public void setProxied(Skin proxied) {
        this.proxied = proxied;
    }

    /**
     * <code>setNameMap</code> sets a single name mapping.
     * @param name the name of the mesh to map.
     * @param mapped the name of the mesh to use in the internal skin.
     */
    public void setNameMap(String name, String mapped) {
        // This replaces any earlier mapping for the same name. The mapped name is not looked up
        // again in this map.
        nameMap.put(name, mapped);
    }

    /**
     * <code>clearNameMap</code> removes any mappings listed for this
     * mesh name.
     * @param name the name of the mesh to free up.
     */
    public void clearNameMap(String name) {
        nameMap.remove(name);
    }

    /**
     * <code>repoint</code> looks through the name map and points
     * any keys that map to name at newName instead. Used for remapping.
     * @param name the mapped name to replace.
     * @param newName the name to use instead.
     */
    public void repoint(String name, String newName) {
        // Collect the keys first so the map isn't modified while
        // iterating over it.
        List changes = new ArrayList();
        for (Iterator i = nameMap.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            // Stored values must not be null, or this comparison throws NullPointerException.
            if (entry.getValue().equals(name)) {
                changes.add(entry.getKey());
            }
        }
        
        // Only values are replaced here and the set of keys stays the same. Several keys may point
        // to name, and all of them move to newName.
        for (Iterator i = changes.iterator(); i.hasNext(); ) {
            nameMap.put(i.next(), newName);
        }
    }
}
