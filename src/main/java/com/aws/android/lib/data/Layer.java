/*
 * Describes one map layer: its id, user-visible name, string resource ids for name and
 * description, and flags for vector display, animation, legend support, activity, world-wide
 * coverage, ordering and animation frame settings. A short constructor sets only id, name and the
 * vector flag, the full constructor always marks the layer non-vector, and clone uses the full one
 * and then restores the vector flag. Beyond the getters, it maps some ids to fixed historical ids
 * and decides animation either from the stored flag or statically by id.
 */
package com.aws.android.lib.data;

import android.content.Context;

/**
 * Defines a weather layer
 *
 */
public class Layer {
    private String m_id = null;
    private String m_userName = null;
    private int m_nameResId = 0;
    private int m_descResId = 0;
    private boolean m_isVector = false;
    private boolean m_animate = false;
    private boolean m_supportsLegend = false;
    private int m_order = 0;
    /**
     * The maximum animation index is 32 unless the full constructor sets it.
     */
    private int m_maxAnimationIndex = 32;
    private boolean m_worldWide = false;
    private boolean m_isActive = true;
    private int m_numAnimationFrames=0;
    private int m_animationSkipCount=0;

    /**
     * Leaves both resource ids at 0, order at 0, animation and legend off, active on and the
     * animation limit at 32, so getName and getDesc need layers from the full constructor.
     */
    public Layer(String id, String userName, boolean isVector) {
        m_id = id;
        m_userName = userName;
        m_isVector = isVector;
    }

    public Layer(String id, String userName, int nameResId, int descResId, int order, boolean animate, boolean supportsLegend, boolean isActive, int maxAnimationIndex, boolean worldWide, int numAnimationFrames, int animationSkipCount) {
        m_id = id;
        m_userName = userName;
        m_nameResId = nameResId;
        m_descResId = descResId;
        m_isVector = false;
        m_order = order;
        m_animate = animate;
        m_supportsLegend = supportsLegend;
        m_isActive = isActive;
        m_maxAnimationIndex = maxAnimationIndex;
        this.m_worldWide = worldWide;
        this.m_numAnimationFrames = numAnimationFrames;
        this.m_animationSkipCount = animationSkipCount;
    }

    public boolean isWorldWide() {
        return m_worldWide;
    }

    /**
     * Layers "19", "26" and "-1" never animate
     */
    public static boolean canAnimate(Layer imageLayer) {
        // Judges by id alone and ignores m_animate, so a layer with id "26" returns false even
        // when its instance canAnimate() is true; a null layer also returns false.
        return (imageLayer != null && !"19".equals(imageLayer.m_id)
                && !"26".equals(imageLayer.m_id) && !"-1".equals(imageLayer.m_id));
    }

    public int getMaxAnimationIndex() {
        return m_maxAnimationIndex;
    }

    public boolean supportsLegend() {
        return m_supportsLegend;
    }

    public boolean canAnimate() {
        return m_animate;
    }

    public boolean isActive() {
        return m_isActive;
    }

    public int getOrder() {
        return m_order;
    }

    /**
     * Return historical ID
     * @return String
     */
    public String getHistoricalId() {
        // Ids outside the listed ones come back unchanged, so id "7" returns "7" while "52" is
        // replaced.
        String historicalID = m_id;

        if ("45".equals(m_id))
            historicalID = "Streamer_1_20201";
        else if ("1".equals(m_id))
            historicalID = "Streamer_1_10000";
        else if ("52".equals(m_id))
            historicalID = "Streamer_1_20000";
        else if ("14".equals(m_id))
            historicalID = "Streamer_1_10007";
        else if ("11".equals(m_id))
            historicalID = "Streamer_1_10011";
        else if ("19".equals(m_id))
            historicalID = "Streamer_1_10401";
        else if ("26".equals(m_id))
            historicalID = "Streamer_1_10408";
        else if ("17".equals(m_id))
            historicalID = "Streamer_1_10018";

        return historicalID;
    }

    /**
     * Return id
     * @return String
     */
    public String getId() {
        return m_id;
    }

    /**
     * Return user visible name
     * @return String
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * Return  name
     * @return String
     */
    public String getName(Context context) {
        return context.getResources().getString(m_nameResId);
    }

    /**
     * Return description
     * @return String
     */
    public String getDesc(Context context) {
        return context.getResources().getString(m_descResId);
    }

    /**
     * This overloads rather than overrides Object.equals, so it is used only when the argument's
     * static type is Layer; a layer with a null id never equals anything.
     */
    public boolean equals(Layer layer) {
        return  ((layer != null) && (m_id != null)) ? m_id.equals(layer.m_id) : false;
    }

    @Override
    public Object clone() {
        Layer layer = new Layer(m_id, m_userName, m_nameResId, m_descResId, m_order, m_animate, m_supportsLegend, m_isActive, m_maxAnimationIndex, m_worldWide, m_numAnimationFrames, m_animationSkipCount);
        // Set after construction because the full constructor forces m_isVector to false.
        layer.m_isVector = m_isVector;
        return layer;
    }

    public boolean isVector() {
        return m_isVector;
    }
    
    public int getNumAnimationFrames(){
    	return m_numAnimationFrames;
    }
    
    public int getAnimationSkipCount(){
    	return this.m_animationSkipCount;
    }
}
