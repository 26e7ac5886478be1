/*
 * Draws item stacks in three places: on the ground, held by a living entity in first or third
 * person, and in GUI slots. Each public entry point applies its own transforms and then calls
 * renderItem. renderItem either streams the model's baked quads into the shared DrawBuf or, for
 * builtin models, draws armor through the ModelArmor and ModelHorse owned by this instance. Cull
 * state and the static ModelRenderer.shader are put back after each change. zLevel is mutable
 * state that renderInGui raises around each GUI draw and setupGuiTransform reads as depth.
 */
package client.renderer.item;

import client.entity.living.LivingClient;
import client.init.ItemTagClient;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.Shader;
import client.renderer.data.BakedQuad;
import client.renderer.data.ModelRenderer;
import client.renderer.living.ModelArmor;
import client.renderer.living.ModelHorse;
import client.window.Draw;

import common.assets.GuiPosition;
import common.data.Equipment;
import common.data.WieldType;
import common.util.LocalPos;
import common.util.Side;

import java.util.List;

public class RenderItem
{
    /**
     * Built once and reused by renderBuiltin for every armor type whose isMainArmor is true.
     */
    private final ModelArmor armor = new ModelArmor(12, 12, true);
    /**
     * Used by renderBuiltin only for HORSE_ARMOR items.
     */
    private final ModelHorse horse = new ModelHorse();

    /** Defines the zLevel of rendering of item on GUI. */
    public float zLevel;

    /**
     * Appends every quad in the list to a buffer the caller has already begun; nothing is flushed
     * here. The tint is -1 when the stack is null or its dye is negative. Otherwise the dye is
     * forced fully opaque, so dye 0x3366CC becomes 0xFF3366CC.
     */
    private void renderQuads(DrawBuf renderer, List<BakedQuad> quads, ItemStackClient stack, int light)
    {
        int quadCount = quads.size();

        for (int j = 0; j < quadCount; ++j)
        {
            BakedQuad bakedquad = (BakedQuad)quads.get(j);
            int i = -1;

            if (stack != null)
            {
                int dye = stack.getDyeColor();
                i = dye < 0 ? -1 : 0xFF000000 | dye;
            }

            renderer.put(LocalPos.ORIGIN, LocalPos.ORIGIN, i, light, bakedquad.face, bakedquad.material, bakedquad.positions, bakedquad.uvs);
        }
    }

    /**
     * Does nothing unless both the stack and the model are non-null. The half scale and everything
     * after it sit inside this push/pop, so the caller's matrix is left as found.
     */
    public void renderItem(ItemStackClient stack, ItemModel model, Shader shader, int light)
    {
        if (stack != null && model != null)
        {
            DrawBuf.push();
            // TODO why is it halved??
            DrawBuf.scale(0.5F, 0.5F, 0.5F);

            if (!model.isBuiltin())
            {
                // center item
                DrawBuf.translate(-0.5F, -0.5F, -0.5F);

                DrawBuf renderer = DrawBuf.getBuffer();
                // A single begin covers all seven quad lists (six side faces plus the general
                // list). One draw flushes them, using the block atlas for 3D models or the model's
                // own texture for flat ones.
                renderer.begin();

                // render faces
                for (Side side : Side.values())
                {
                    this.renderQuads(renderer, model.getFace().get(side.ordinal()), stack, light);
                }

                // render quads
                this.renderQuads(renderer, model.getQuads(), stack, light);
                renderer.draw(4, shader, model.isGui3d() ? "atlas/blocks" : model.getTexture());
            }
            else
            {
                // Builtin models have no quads here; they are turned 180 degrees about Y and drawn
                // by renderBuiltin instead.
                DrawBuf.rotateY(180.0F);
                // center item, please
                DrawBuf.translate(-0.5F, -0.5F, -0.5F);

                // ModelRenderer reads its shader from a static field, so the requested shader is
                // swapped in for the builtin draw and the previous one restored afterwards.
                Shader old = ModelRenderer.shader;
                ModelRenderer.shader = shader;
                this.renderBuiltin(stack, light);
                ModelRenderer.shader = old;
            }

            DrawBuf.pop();
        }
    }

    /**
     * Draws geometry only for items whose tag is ArmorInfo; any other builtin item draws nothing.
     * Animal armor takes the horse path and returns early, while other armor is shifted by slot,
     * flipped and drawn through the armor model.
     */
    private void renderBuiltin(ItemStackClient stack, int light)
    {
        ItemTagClient tag = stack.getItem().getTag();

        if (tag instanceof ItemTagClient.ArmorInfo)
        {
            ItemTagClient.ArmorInfo armor = (ItemTagClient.ArmorInfo)tag;

            if (armor.type().isAnimalArmor())
            {
                DrawBuf.push();

                DrawBuf.translate(0.9F, 0.5F, 0.0F);
                DrawBuf.rotateY(180.0F);
                DrawBuf.scale(0.85F, -0.85F, 0.85F);
                Equipment type = armor.type();
                // Culling is turned off for the draw and turned back on only if it was on before,
                // so the caller's cull state survives.
                boolean cullFaceBak = Draw.isCullEnabled();

                if (cullFaceBak) { Draw.disableCull(); }

                // The texture name is built as "armor/" + texture + "_horse". Dyeable items get
                // their dye forced opaque, and other items get -1.
                if (type == Equipment.HORSE_ARMOR)
                {
                    this.horse.render(null, stack.getItem().canBeDyed() ? 0xFF000000 | stack.getDyeColor() : -1, light, "armor/" + armor.texture() + "_horse");
                }

                if (cullFaceBak) { Draw.enableCull(); }

                DrawBuf.pop();
                return;
            }

            DrawBuf.push();
            float off = 0.0F;
            Equipment type = armor.type();

            // The vertical shift per slot is helmet -0.15, chestplate 0.45, leggings 1.35 and
            // boots 1.7; crown, shield and any other type stay at 0. The translate comes before
            // the 1.4 scale, so these are measured in unscaled units.
            if (type == Equipment.HELMET)
            {
                off = -0.15F;
            }
            else if (type == Equipment.CHESTPLATE)
            {
                off = 0.45F;
            }
            else if (type == Equipment.LEGGINGS)
            {
                off = 1.35F;
            }
            else if (type == Equipment.BOOTS)
            {
                off = 1.7F;
            }
            else if (type == Equipment.CROWN)
            {
                off = 0.0F;
            }
            else if (type == Equipment.SHIELD)
            {
                off = 0.0F;
            }

            DrawBuf.translate(1.0F, off, 0.0F);
            DrawBuf.rotateY(180.0F);
            DrawBuf.scale(1.4F, -1.4F, 1.4F);
            boolean cullFaceBak = Draw.isCullEnabled();

            if (cullFaceBak) { Draw.disableCull(); }

            // Dyeable items pass the dye color as is; all others pass 16777215, which is 0xFFFFFF.
            if (armor.type().isMainArmor())
            {
                this.armor.renderLayer(null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, stack.getItem().canBeDyed() ? stack.getDyeColor() : 16777215, light, stack.getItem());
            }

            if (cullFaceBak) { Draw.enableCull(); }

            DrawBuf.pop();
        }
    }

    /**
     * Check whether we should render an item as 3D.
     */
    public boolean shouldRenderItemIn3D(ItemStackClient stack)
    {
        // Returns false when the item has no model; otherwise the model's gui3d flag decides.
        ItemModel model = stack.getItem().model;
        if (model == null) return false;

        return model.isGui3d();
    }

    /**
     * Flat models are doubled, which cancels renderItem's half scale: 2 × 0.5 = 1. The scale lands
     * on the current matrix before renderItemModelTransform pushes, so it stays after that method
     * returns.
     */
    private void preTransform(ItemStackClient stack)
    {
        ItemModel model = stack.getItem().model;
        ItemClient item = stack.getItem();

        if (item != null && model != null)
        {
            boolean gui3d = model.isGui3d();

            if (!gui3d)
            {
                DrawBuf.scale(2.0F, 2.0F, 2.0F);
            }
        }
    }

    public void renderItemAsGround(ItemClient item, int light)
    {
        if (item != null)
        {
            // A temporary one-item stack gives renderItem something to read the dye from. Passing
            // transform as false skips every wield pose.
            this.renderItemModelTransform(new ItemStackClient(item, 1), item.model, false, false, light);
        }
    }

    /**
     * Renders the item held by an entity, in first or third person.
     */
    public void renderItemForEntity(ItemStackClient stack, LivingClient entity, boolean third, int light)
    {
        // A null stack or entity draws nothing; the entity is not used beyond this check.
        if (stack != null && entity != null)
        {
            this.renderItemModelTransform(stack, stack.getItem().model, true, third, light);
        }
    }

    /**
     * Shared path for ground and held items, which blends in the depth-overlay mode and draws with
     * the lighting shader. In third person each listed wield type has its own pose, and a null or
     * unlisted type draws unposed. First person uses one pose for every type, except that
     * TOOL_FLIP turns 45 degrees about Y instead of -135.
     */
    private void renderItemModelTransform(ItemStackClient stack, ItemModel model, boolean transform, boolean third, int light)
    {
        this.preTransform(stack);
        Draw.enableBlend();
        Draw.blendDepthOverlay();
        DrawBuf.push();

        if (transform)
        {
            // The type may be null; the first-person branch only compares it, so a null type there
            // gets the -135 turn.
            WieldType type = stack.getItem().getWieldType();

            if (third && type != null)
            {
                switch (type)
                {
                    case TOOL:
                        DrawBuf.translate(0.0F, 0.078125F, -0.21875F);
                        DrawBuf.rotateY(90.0F);
                        DrawBuf.rotateZ(-35.0F);
                        DrawBuf.scale(0.85F, 0.85F, 0.85F);
                        break;
                    case TOOL_FLIP:
                        DrawBuf.translate(0.0F, 0.0F, -0.21875F);
                        DrawBuf.rotateY(90.0F);
                        DrawBuf.rotateX(180.0F);
                        DrawBuf.rotateZ(-35.0F);
                        DrawBuf.scale(0.85F, 0.85F, 0.85F);
                        break;
                    case RANGED:
                        DrawBuf.translate(0.046875F, 0.0F, 0.015625F);
                        DrawBuf.rotateY(80.0F);
                        DrawBuf.rotateX(5.0F);
                        DrawBuf.rotateZ(-45.0F);
                        break;
                }
            }
            else if (!third)
            {
                DrawBuf.translate(0.0F, 0.25F, 0.125F);
                DrawBuf.rotateY(type == WieldType.TOOL_FLIP ? 45.0F : -135.0F);
                DrawBuf.rotateZ(25.0F);
                DrawBuf.scale(1.7F, 1.7F, 1.7F);
            }
        }

        this.renderItem(stack, model, Shader.LIGHTING, light);
        DrawBuf.pop();
        Draw.disableBlend();
    }

    /**
     * Render item into GUI.
     */
    private void renderItemIntoGUI(ItemStackClient stack, int x, int y)
    {
        // Items without a model draw nothing.
        ItemModel ibakedmodel = stack.getItem().model;
        if (ibakedmodel == null) return;
        DrawBuf.push();
        Draw.enableBlend();
        Draw.blendBase();
        this.setupGuiTransform(x, y, ibakedmodel.isGui3d());

        GuiPosition position = ibakedmodel.getTransforms();

        // A non-NORMAL preset adds the model's own translate, then rotations in Y, X, Z order and
        // a uniform scale, on top of the slot transform.
        if (position != GuiPosition.NORMAL)
        {
            DrawBuf.translate(position.translationX(), position.translationY(), position.translationZ());
            DrawBuf.rotateY(position.rotationY());
            DrawBuf.rotateX(position.rotationX());
            DrawBuf.rotateZ(position.rotationZ());
            DrawBuf.scale(position.scale(), position.scale(), position.scale());
        }

        // Culling is forced on for the GUI draw and switched back off afterwards only if it was
        // off before.
        boolean cullFaceBak = Draw.isCullEnabled();

        if (!cullFaceBak) { Draw.enableCull(); }

        // Shading is enabled only for 3D and builtin models; noShade runs afterwards in every
        // case.
        if (ibakedmodel.isGui3d() || ibakedmodel.isBuiltin())
        {
            DrawBuf.shade();
        }

        this.renderItem(stack, ibakedmodel, Shader.TEXTURED, 0);
        DrawBuf.noShade();

        if (!cullFaceBak) { Draw.disableCull(); }

        DrawBuf.pop();
    }

    /**
     * Setup the GUI transformation based on whether the item is 3D or not.
     */
    private void setupGuiTransform(int xPosition, int yPosition, boolean isGui3d)
    {
        // For a slot at (10, 20) during renderInGui with zLevel 0, the raised zLevel of 50 puts
        // the origin at (26, 36, 150). Z is then mirrored and everything halved. After
        // renderItem's own half scale, a flat model spans 0.5 × 128 × 0.5 = 32 units, centered on
        // the slot's +16 offset, and a 3D model spans 0.5 × 80 × 0.5 = 20 units.
        DrawBuf.translate((float)xPosition, (float)yPosition, 100.0F + this.zLevel);
        DrawBuf.translate(16.0F, 16.0F, 0.0F);

        DrawBuf.scale(1.0F, 1.0F, -1.0F);
        DrawBuf.scale(0.5F, 0.5F, 0.5F);

        if (isGui3d)
        {
            DrawBuf.scale(80.0F, 80.0F, 80.0F);
            DrawBuf.rotateX(210.0F);
            DrawBuf.rotateY(-135.0F);
        }
        else
        {
            DrawBuf.scale(128.0F, 128.0F, 128.0F);
            DrawBuf.rotateX(180.0F);
        }
    }

    /**
     * Renders item into GUI, with standard texture.
     */
    public void renderInGui(ItemStackClient stack, int xPosition, int yPosition)
    {
        if (stack != null && stack.getItem() != null)
        {
            // The extra 50 applies to this draw only and is subtracted afterwards. A null stack or
            // item skips both steps.
            this.zLevel += 50.0F;
            this.renderItemIntoGUI(stack, xPosition, yPosition);
            this.zLevel -= 50.0F;
        }
    }
}
