/*
 * Base for living-entity models, where render is the only required method. The other hooks default
 * to no movement, always visible, a 64 by 32 texture, no voxel part and an empty color name, so
 * subclasses override only the ones they use.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.Pair;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelLiving {
    public final List<ModelRenderer> boxes = new ArrayList<>();
    /**
     * IdentityHashMap keys by object identity, so two equal but distinct Part objects get separate
     * entries.
     */
    public final Map<Part, VoxelPart> voxels = new IdentityHashMap<>();

    public abstract void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light);

    public void setRotationAngles(float limbSwing, float amount, float time, float yaw, float pitch, LivingClient entity) {
    }

    public void setLivingAnimations(LivingClient entity, float limbSwing, float amount, float partial) {
    }

    public boolean setModelVisibilities(LivingClient entity) {
        return true;
    }

    public Pair<Integer, Integer> getTextureSize(PartSlot slot, Part part) {
        return new Pair<>(64, 32);
    }

    public VoxelPart makeVoxels(String texName, int[] texture, PartSlot slot, Part part) {
        return null;
    }

    public String getColorName(PartSlot slot, Part part, int index) {
        return "";
    }

    /**
     * Copies only the rotation angles and the pivot, not the boxes, so dest takes on source's pose
     * while keeping its own shape.
     */
    protected static void copyModelAngles(ModelRenderer source, ModelRenderer dest) {
        dest.rotateAngleX = source.rotateAngleX;
        dest.rotateAngleY = source.rotateAngleY;
        dest.rotateAngleZ = source.rotateAngleZ;
        dest.rotationPointX = source.rotationPointX;
        dest.rotationPointY = source.rotationPointY;
        dest.rotationPointZ = source.rotationPointZ;
    }
}
