/*
 * Draws the client's view of the world each frame and also turns single blocks and liquids into
 * mesh vertices for chunk compilation. Per tick, update advances counters and spawns downfall
 * particles. Per frame, renderWorld computes ambient light and fog, picks the pointed object,
 * builds the camera matrices and frustum, and draws the sky, clouds, visible chunk sections,
 * entities, selection box, particles and downfall. It then optionally applies a fog pass from an
 * offscreen framebuffer and draws the held item last. setupTerrain fills renderInfos with sections
 * found by a visibility flood fill; renderChunks and renderEntities read it, and updateChunks
 * works through the rebuild queue within a time budget. checkBlockLight separately propagates
 * coloured block light through the client chunk data and marks affected sections for rebuild.
 */
package client.renderer;

import client.Client;
import client.audio.Sound;
import client.block.BlockClient;
import client.block.TileEntityClient;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.init.BlockMapping;
import client.init.EffectMapping;
import client.init.RegistryDeserializer;
import client.renderer.chunk.ChunkRenderDispatcher;
import client.renderer.chunk.CompiledChunk;
import client.renderer.chunk.RenderCache;
import client.renderer.chunk.RenderChunk;
import client.renderer.chunk.ViewFrustum;
import client.renderer.chunk.VisGraph;
import client.renderer.data.BakedQuad;
import client.renderer.data.BlockModel;
import client.renderer.data.ModelRenderer;
import client.renderer.data.Sprite;
import client.renderer.item.ItemRenderer;
import client.util.Matrix;
import client.window.Draw;
import client.world.ChunkClient;
import client.world.HitPositionClient;
import client.world.IBlockAreaClient;
import client.world.StateClient;
import client.world.WorldClient;

import common.assets.Sounds;
import common.assets.Textures;
import common.data.CommonFlag;
import common.data.IBlockLiquid;
import common.data.ParticleType;
import common.log.Log;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.InheritanceMultiMap;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;
import common.util.Vec3f;
import common.util.Vec3i;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

public class Renderer
{
    /**
     * Base fog density; setupFog computes density = 1 - min(1, 0.05·(1 - fog·0.1)), which gives
     * 0.95 when the world fog strength is 0.
     */
    private static final float FOG_DENSITY = 0.05F;
    /**
     * Base fog start as a fraction of the far distance; setupFog lowers it by 0.3 per unit of fog
     * strength and clamps it to 0.005..0.995, so fog strength 1 gives 0.1.
     */
    private static final float FOG_DISTANCE = 0.4F;
    /**
     * Width in blocks of the fade zone before the ±1536 coordinate limit; getFogFactor ramps
     * across it and getFarDistance keeps the fog end at least this far inside the limit.
     */
    private static final double BORDER = 32;

    /**
     * getFarPlane multiplies by this, so the clip distance reaches the corner of a square whose
     * half-width is farPlaneDistance.
     */
    private static final float SQRT_2 = ExtMath.sqrtf(2.0F);
    /**
     * Shared result array of calcSunriseSunsetColors; each call overwrites it, so a caller keeping
     * the reference sees it change on the next call.
     */
    private static final float[] SUN_COLOR = new float[4];
    private final Client gm;
    /**
     * Reseeded per tick in addRainParticles and per column in renderRainSnow, so the same tick or
     * column always yields the same random sequence.
     */
    private final Random rng = new Random();
    /**
     * Reseeded for each moon in renderSky, so a moon's phase offset and sky position depend only
     * on the dimension seed and the moon index.
     */
    private final Random seededRng = new Random();
    private final ItemRenderer itemRenderer;
    /**
     * Set by setupCameraTransform to (renderDistance + 4)·16 blocks; renderDistance 8 gives 192,
     * so getFarPlane is about 271.5 and getFarPlaneSky 1152.
     */
    private float farPlaneDistance;
    /**
     * Tick counter incremented in update; it seeds the rain particle rng and scrolls the rain and
     * snow textures.
     */
    private int rendererUpdateCount;
    /**
     * Entity found by the last getMouseOver scan, kept even when it is not living and so not
     * passed to setPointedEntity.
     */
    private EntityClient pointedEntity;
    /**
     * Set on every tick by update and cleared by updateLight, so the sun and moon colours are
     * recomputed at most once per tick.
     */
    private boolean lightRefresh;
    /**
     * Counts particle-producing ticks since the last downfall sound; addRainParticles resets it
     * when it plays one.
     */
    private int rainSoundCounter;
    /**
     * 32×32 table filled in the constructor; for each column offset it holds the x part of a unit
     * vector perpendicular to the direction from the centre, used to orient rain quads.
     */
    private float[] rainXCoords;
    /**
     * z part of the same perpendicular vectors as rainXCoords, with the same i << 5 | j indexing.
     */
    private float[] rainZCoords;
    /**
     * Fog colour components written by updateFogColor; they are the clear colour and are read by
     * renderSkyBox and the post shader.
     */
    private float fogColorRed;
    private float fogColorGreen;
    private float fogColorBlue;
    /**
     * Fog start, end, density, intensity and mode, written by setupFog and uploaded as post shader
     * uniforms in setPostParams.
     */
    private float fogStart;
    private float fogEnd;
    private float fogDensity;
    private float fogIntensity;
    private boolean fogExponential;
    /**
     * Incremented once per renderWorld and passed to setupTerrain as the frame index that marks
     * sections already visited in the flood fill.
     */
    private int frameCount;
    
    /** Ticks left for the lightning */
    private int lastLightning;

    /** Color for the lightning. */
    private Vec3 lightColor;

    /** Reference to the World object. */
    private WorldClient theWorld;
    /**
     * Sections waiting for a background rebuild; being a LinkedHashSet it ignores duplicates and
     * keeps insertion order, so updateChunks submits the oldest entries first.
     */
    private Set<RenderChunk> chunksToUpdate;

    /** Chunks visible in the current frame */
    private List<RenderInfo> renderInfos;
    /**
     * Grid of render sections around the camera; replaced by loadRenderers and recentred by
     * setupTerrain.
     */
    private ViewFrustum viewFrustum;
    /**
     * Tick counter that drifts the clouds by 0.03 blocks along x per tick in renderClouds.
     */
    private int cloudTickCounter;
    /**
     * Camera position at the last recentring of viewFrustum; setupTerrain recentres again once the
     * camera is more than 4 blocks away from it.
     */
    private double frustumUpdatePosX;
    private double frustumUpdatePosY;
    private double frustumUpdatePosZ;
    /**
     * Chunk coordinates at the last recentring; the Integer.MIN_VALUE start value can't equal a
     * real chunk coordinate, so the first setupTerrain always recentres.
     */
    private int frustumUpdatePosChunkX;
    private int frustumUpdatePosChunkY;
    private int frustumUpdatePosChunkZ;
    /**
     * Camera position and rotation from the previous setupTerrain; any change marks the visible
     * set dirty so the flood fill runs again.
     */
    private double lastViewEntityX;
    private double lastViewEntityY;
    private double lastViewEntityZ;
    private double lastViewEntityPitch;
    private double lastViewEntityYaw;
    /**
     * Builds and uploads section meshes; setupTerrain clears its queue each frame and updateChunks
     * feeds it from chunksToUpdate.
     */
    private final ChunkRenderDispatcher renderDispatcher;
    /**
     * Interpolated camera position stored by initialize; renderChunks passes it as the draw offset
     * and setShaderParams as the camera uniform.
     */
    private double viewEntityX;
    private double viewEntityY;
    private double viewEntityZ;
    /**
     * Scratch list that renderChunks fills with non-empty sections, draws in one call and clears
     * again.
     */
    private List<RenderChunk> renderChunks;
    /**
     * Render distance that the current viewFrustum was built for; it starts at -1, so it differs
     * from any setting until loadRenderers runs.
     */
    private int renderDistanceChunks = -1;

    /** Entity rendering counter; set to 2 and decremented to initialise. */
    private int renderEntitiesStartupCounter = 2;

    /** Count entities total */
    private int countEntitiesTotal;

    /** Count entities rendered */
    private int countEntitiesRendered;
    /**
     * Reported by getDebugInfoEntities; renderEntities resets it to 0 each frame.
     */
    private int countEntitiesHidden;
    /**
     * While true, setupTerrain rebuilds renderInfos by flood fill; set on load, on camera
     * movement, on pending rebuilds and after chunk uploads.
     */
    private boolean displayListEntitiesDirty = true;
    
    /**
     * Sun share of the ambient light, from updateLight; sent to the lighting shader as
     * sun_ambient.
     */
    private float sunColorRed;
    private float sunColorGreen;
    private float sunColorBlue;
    /**
     * Moon share of the ambient light, from updateLight; 0 in dimensions without daylight and
     * under gamma or xray.
     */
    private float moonColorRed;
    private float moonColorGreen;
    private float moonColorBlue;
    
    /**
     * Work queue for checkBlockLight; each entry packs a position offset and a light level into
     * one int, so 32768 entries are reused without allocation.
     */
    private final int[] lightUpdate = new int[32768];
    /**
     * Sky light flag for the lighting shader, fixed at loadRenderers time; false under gamma or
     * xray.
     */
    private boolean skyLight;
    /**
     * Set by renderWorld when the dimension has at least one moon colour; sent as the moon_light
     * uniform.
     */
    private boolean moonLight;
    
    /**
     * World camera matrices rebuilt by setupCameraTransform; the frustum, getDisplayCoords and the
     * camera offset in position are all derived from them.
     */
    private final Matrix modelViewBase = new Matrix();
    private final Matrix projectionBase = new Matrix();
    /**
     * Scratch matrices for overlays, the hand, the sky projection and the star field, so the world
     * camera matrices stay intact.
     */
    private final Matrix modelViewTemp = new Matrix();
    private final Matrix projectionTemp = new Matrix();
    
    /**
     * Offset from the interpolated view entity position to the centre of the near plane, found by
     * unprojecting the screen centre; project adds it to get the camera's world point.
     */
    private Vec3f position = new Vec3f();
    /**
     * Corner order for one quad drawn as two triangles: corners 0, 1, 2 and then 2, 3, 0.
     */
    private static final int[] QUAD_TRI = {0, 1, 2, 2, 3, 0};
    
    /**
     * One vertex cache per star layer; renderStars uses starCache1 for 1500-star calls and
     * starCache2 for all others, so a layer is rebuilt only when its seed, colour or visibility
     * changes.
     */
    private final StarFieldCache starCache1 = new StarFieldCache();
    private final StarFieldCache starCache2 = new StarFieldCache();

    /**
     * Sets up empty queues, sentinel positions that force a recentre and a flood fill on the first
     * frame, and the rain orientation table.
     */
    public Renderer(Client gm)
    {
        this.chunksToUpdate = new LinkedHashSet<RenderChunk>();
        this.lightColor = new Vec3(0xffffff);
        
        this.renderInfos = new ArrayList<RenderInfo>(69696);
        // These sentinels are also restored by setWorldAndLoadRenderers when the world changes.
        this.frustumUpdatePosX = Double.MIN_VALUE;
        this.frustumUpdatePosY = Double.MIN_VALUE;
        this.frustumUpdatePosZ = Double.MIN_VALUE;
        this.frustumUpdatePosChunkX = Integer.MIN_VALUE;
        this.frustumUpdatePosChunkY = Integer.MIN_VALUE;
        this.frustumUpdatePosChunkZ = Integer.MIN_VALUE;
        this.lastViewEntityX = Double.MIN_VALUE;
        this.lastViewEntityY = Double.MIN_VALUE;
        this.lastViewEntityZ = Double.MIN_VALUE;
        this.lastViewEntityPitch = Double.MIN_VALUE;
        this.lastViewEntityYaw = Double.MIN_VALUE;
        this.renderDispatcher = new ChunkRenderDispatcher();
        this.renderChunks = new ArrayList<RenderChunk>(17424);
        this.rainXCoords = new float[1024];
        this.rainZCoords = new float[1024];
        this.gm = gm;
        this.itemRenderer = gm.getItemRenderer();

        // For column offset dx = j - 16, dz = i - 16 it stores (-dz, dx)/|(dx, dz)|, a unit vector
        // at a right angle to the direction from the centre; e.g. j = 17, i = 16 gives dx = 1, dz
        // = 0 and so (0, 1), and a quad spread along it faces the centre.
        for (int i = 0; i < 32; ++i)
        {
            for (int j = 0; j < 32; ++j)
            {
                float dx = (float)(j - 16);
                float dz = (float)(i - 16);
                float dist = ExtMath.sqrtf(dx * dx + dz * dz);
                this.rainXCoords[i << 5 | j] = -dz / dist;
                this.rainZCoords[i << 5 | j] = dx / dist;
            }
        }
    }

    /**
     * Near clip distance, shared by the world and hand projections and the shaders' clip_near
     * uniforms.
     */
    public float getNearPlane()
    {
        return 0.05F;
    }

    public float getFarPlane()
    {
        return this.farPlaneDistance * SQRT_2;
    }

    /**
     * Longer far clip used only for the sky and cloud projections, so geometry drawn at a distance
     * of about 100 to 120 and clouds spread over hundreds of blocks isn't clipped.
     */
    public float getFarPlaneSky()
    {
        return this.farPlaneDistance * 6.0F;
    }

    /**
     * Per-tick step: requests a light recompute, counts the tick, advances the held item and
     * spawns downfall particles, then ticks lightning and clouds.
     */
    public void update()
    {
        this.lightRefresh = true;

        // Falls back to the local player as the camera entity; addRainParticles reads the view
        // entity right after this.
        if (this.gm.getRenderViewEntity() == null)
        {
            this.gm.setRenderViewEntity(this.gm.player);
        }

        ++this.rendererUpdateCount;
        this.itemRenderer.update();
        // Runs after the counter increment, so this tick's rng seed is
        // rendererUpdateCount·312987231 with the new count.
        this.addRainParticles();
        
        // lastLightning counts down to 0; renderers blend by min(1, lastLightning - partialTicks),
        // so the flash fades only during its last tick.
        if(this.lastLightning > 0)
        {
            --this.lastLightning;
        }

        ++this.cloudTickCounter;
    }

    /**
     * Finds what block or object the mouse is over at the specified partial tick time.
     */
    public void getMouseOver(float partialTicks)
    {
        EntityClient entity = this.gm.getRenderViewEntity();

        if (entity == null || this.gm.world == null)
        {
            return;
        }

        this.gm.setPointedEntity((EntityClient)null);
        // Block reach falls back to 5 when there is no player, such as while spectating without
        // one.
        double reach = this.gm.player != null ? this.gm.player.getReachDistance() : 5.0D;
        // The block hit, if any, is found first; its distance is the bar an entity must beat.
        this.gm.pointed = entity.rayTrace(reach, partialTicks, false);
        double blockDist = reach;
        Vec3 eyePos = entity.getPositionEyes(partialTicks);
        int i = 3;

        // The entity search and the later liquid trace reach one block further than the block
        // trace; when no block is hit, an entity may be up to reach + 1 away.
        reach += 1.0;
        blockDist += 1.0;

        if (this.gm.pointed != null)
        {
            // With a block hit, blockDist becomes the actual eye-to-hit distance, so only entities
            // nearer than the block can win below.
            blockDist = this.gm.pointed.vec.distance(eyePos);
        }

        Vec3 look = entity.getLook(partialTicks);
        Vec3 reachEnd = eyePos.add(look.x * reach, look.y * reach, look.z * reach);
        this.pointedEntity = null;
        Vec3 hitVec = null;
        float grow = 1.0F;
        // Candidates are entities in the view entity's box swept along the look vector by reach
        // and grown by 1 on each axis, excluding the view entity and anything that can't be
        // pointed at.
        List<EntityClient> list = this.gm.world.getEntitiesInAABBexcluding(entity, entity.getEntityBoundingBox().addCoord(look.x * reach, look.y * reach, look.z * reach).expand((double)grow, (double)grow, (double)grow), new Predicate<EntityClient>()
                {
                    public boolean test(EntityClient entity)
                    {
                        return entity.canBePointed();
                    }
                });
        double closest = blockDist;

        for (int j = 0; j < list.size(); ++j)
        {
            EntityClient other = (EntityClient)list.get(j);
            float border = other.getCollisionBorderSize();
            // The box is grown by the entity's collision border, so small entities are easier to
            // hit.
            BoundingBox box = other.getEntityBoundingBox().expand((double)border, (double)border, (double)border);
            Vec3 intercept = box.calculateIntercept(eyePos, reachEnd);

            // An eye already inside an entity box counts as distance 0; the intercept is used when
            // the ray also leaves through a face, otherwise the eye itself is the hit point.
            if (box.isVecInside(eyePos))
            {
                if (closest >= 0.0D)
                {
                    this.pointedEntity = other;
                    hitVec = intercept == null ? eyePos : intercept;
                    closest = 0.0D;
                }
            }
            else if (intercept != null)
            {
                double dist = eyePos.distance(intercept);

                // A nearer hit wins; once closest is 0, a later intercept may still replace the
                // entity.
                if (dist < closest || closest == 0.0D)
                {
                    // The ridden vehicle never lowers closest, so any other entity along the ray
                    // takes priority; the vehicle is chosen only to replace a hit at distance 0.
                    if (other == entity.vehicle)
                    {
                        if (closest == 0.0D)
                        {
                            this.pointedEntity = other;
                            hitVec = intercept;
                        }
                    }
                    else
                    {
                        this.pointedEntity = other;
                        hitVec = intercept;
                        closest = dist;
                    }
                }
            }
        }

        // The entity replaces the block hit if it is nearer or there was no block; only living
        // entities are reported to setPointedEntity.
        if (this.pointedEntity != null && (closest < blockDist || this.gm.pointed == null))
        {
            this.gm.pointed = new HitPositionClient(this.pointedEntity, hitVec);

            if (this.pointedEntity instanceof LivingClient)
            {
                this.gm.setPointedEntity(this.pointedEntity);
            }
        }
        
        // pointedLiquid is recomputed every call and stays null whenever an entity is pointed at.
        this.gm.pointedLiquid = null;
        
        if(this.gm.pointed != null && this.gm.pointed.type == HitPositionClient.ObjectType.ENTITY)
        {
            return;
        }
        
        // A second trace that also stops at liquids; its block becomes pointedLiquid only if the
        // block there is a liquid.
        HitPositionClient liquid = entity.rayTrace(reach, partialTicks, true);
        
        if(liquid != null && liquid.type == HitPositionClient.ObjectType.BLOCK && liquid.block != null && this.gm.world.getState(liquid.block).getBlock().isLiquid())
        {
            this.gm.pointedLiquid = liquid.block;
        }
    }

    /**
     * Field of view in degrees: 70 for the hand pass (useFOVSetting false) and in the character
     * editor, otherwise the user setting divided by the zoom level, e.g. 90 at zoom 2 gives 45.
     */
    private float getFOVModifier(float partialTicks, boolean useFOVSetting)
    {
        if (this.gm.getRenderViewEntity() instanceof LivingClient)
        {
            ;
        }

        float fov = 70.0F;

        if (useFOVSetting && !gm.charEditor)
        {
            fov = this.gm.fov;

            if (this.gm.zooming)
            {
                fov /= this.gm.zoomLevel;
            }
        }

        return fov;
    }

    /**
     * Applies the entity's interpolated view to DrawBuf: pitch as 360 - pitch, which is the same
     * turn as -pitch, and yaw plus 180.
     */
    public void rotateCamera(EntityClient entity, float partialTicks)
    {
        DrawBuf.rotateX(360.0F - (entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks));
        DrawBuf.rotateY((entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks) + 180.0F);
    }

    /**
     * Sets a pixel-space orthographic view: x runs 0..fbRawX, y runs downward from 0 at the top,
     * and the view is moved to z = -2000, the middle of the 1000..3000 depth range; with scale
     * true the GUI scale is applied on x and y.
     */
    public void setupOverlay(boolean scale)
    {
        Draw.disableDepth();
        Draw.blendOverlay();
        DrawBuf.setProjection(projectionTemp.ortho(0.0F, (float)this.gm.fbRawX, (float)this.gm.fbRawY, 0.0F, 1000.0F, 3000.0F));
        DrawBuf.setView(modelViewTemp.identity().translate(new Vec3f(0.0F, 0.0F, -2000.0F)).scale(new Vec3f(scale ? this.gm.scale : 1.0F, scale ? this.gm.scale : 1.0F, 1.0F)));
        DrawBuf.identity();
    }

    /**
     * Builds projectionBase and modelViewBase for the world camera: hurt tilt, walking bob,
     * third-person pull-back with wall collision, then view rotation and eye height; renderWorld
     * must call it before unProject and Frustum.setPosition read the matrices.
     */
    private void setupCameraTransform(float partialTicks)
    {
        // Far distance of 4 sections beyond the render distance, in blocks; e.g. renderDistance 6
        // gives 160.
        this.farPlaneDistance = (this.gm.renderDistance + 4) * 16;
        DrawBuf.setProjection(projectionBase.perspective(getFOVModifier(partialTicks, true), (float)this.gm.fbRawX / (float)this.gm.fbRawY, getNearPlane(), getFarPlane()));
        // Reset each frame; the rotations and translations below are multiplied on in order, so
        // their order decides the result.
        modelViewBase.identity();

        if (this.gm.getRenderViewEntity() instanceof LivingClient)
        {
            LivingClient living = (LivingClient)this.gm.getRenderViewEntity();
            // The hurt tilt peaks at 14 degrees around attackedYaw. hurt = (hurtTime - partial) /
            // maxHurtTime goes through sin(hurt⁴·π).
            float hurt = (float)living.hurtTime - partialTicks;

            // Not at hurt = 0: an entity never hurt has maxHurtTime 0, and a tick fraction of 0 (each
            // frame that lags behind the tick rate) would make hurt / maxHurtTime NaN.
            if (hurt > 0.0F && !living.hasEffect(EffectMapping.stability))
            {
                hurt = hurt / (float)living.maxHurtTime;
                hurt = ExtMath.sin(hurt * hurt * hurt * hurt * (float)Math.PI);
                float hurtYaw = living.attackedYaw;
                // Turning to the attack yaw, rolling about the view axis and turning back makes
                // the roll lean toward the direction of the hit.
                modelViewBase.rotateDeg(-hurtYaw, new Vec3f(0.0F, 1.0F, 0.0F));
                modelViewBase.rotateDeg(-hurt * 14.0F, new Vec3f(0.0F, 0.0F, 1.0F));
                modelViewBase.rotateDeg(hurtYaw, new Vec3f(0.0F, 1.0F, 0.0F));
            }
        }

        EntityClient renderViewEntity;

        // View bobbing runs only with the walking setting on, in first person, and when the entity
        // isn't flagged as a camera.
        if (this.gm.showWalking && this.gm.getRenderViewEntity() != null && (renderViewEntity = this.gm.getRenderViewEntity()) instanceof LivingClient)
        {
            LivingClient living = (LivingClient)renderViewEntity;

            if(!living.hasFlag(CommonFlag.CAMERA) && this.gm.thirdPersonView == 0)
            {
                float distDelta = living.walkDistMod - living.prevWalkDistMod;
                float totalWalkDist = -(living.walkDistMod + distDelta * partialTicks);
                
                // Bobbing applies only while horizontal speed squared is below 0.25, i.e. below
                // 0.5 blocks per tick.
                if(living.motionX * living.motionX + living.motionZ * living.motionZ < 0.25D)
                {
                    float yaw = living.prevCameraYaw + (living.cameraYaw - living.prevCameraYaw) * partialTicks;
                    float pitch = living.prevCamPitch + (living.camPitch - living.prevCamPitch) * partialTicks;
                    // Bob amplitude scales with entity height against 2.8; an entity 1.4 tall bobs
                    // half as much.
                    float fact = living.height / 2.8F;
                    modelViewBase.translate(new Vec3f((ExtMath.sin(totalWalkDist * (float)Math.PI) * yaw * 0.5F) * fact, -Math.abs(ExtMath.cos(totalWalkDist * (float)Math.PI) * yaw) * fact, 0.0F));
                    modelViewBase.rotateDeg((ExtMath.sin(totalWalkDist * (float)Math.PI) * yaw * 3.0F) * fact, new Vec3f(0.0F, 0.0F, 1.0F));
                    modelViewBase.rotateDeg(Math.abs(ExtMath.cos(totalWalkDist * (float)Math.PI - 0.2F) * yaw) * 5.0F * fact, new Vec3f(1.0F, 0.0F, 0.0F));
                    modelViewBase.rotateDeg(pitch * fact, new Vec3f(1.0F, 0.0F, 0.0F));
                }
            }
        }

        EntityClient entity = this.gm.getRenderViewEntity();
        // The character editor centres the camera on the middle of the body instead of the eyes.
        float eyeheight = this.gm.charEditor ? (entity.height / 2) : entity.getEyeHeight();
        double eyeX = entity.prevX + (entity.posX - entity.prevX) * (double)partialTicks;
        double eyeY = entity.prevY + (entity.posY - entity.prevY) * (double)partialTicks + eyeheight;
        double eyeZ = entity.prevZ + (entity.posZ - entity.prevZ) * (double)partialTicks;

        if (this.gm.thirdPersonView > 0)
        {
            // Third-person pull-back distance: the entity width plus the user distance, or width +
            // 2.5 in the editor.
            double dist = this.gm.charEditor ? entity.width + 2.5F : entity.width + this.gm.thirdPersonDistance;

            // Debug and editor cameras pull straight back with no wall test.
            if (this.gm.debugCamEnable || this.gm.charEditor)
            {
                modelViewBase.translate(new Vec3f(0.0F, 0.0F, (float)(-dist)));
            }
            else
            {
                float yaw = entity.rotYaw;
                float pitch = entity.rotPitch;

                if (this.gm.thirdPersonView == 2)
                {
                    // Mode 2 looks back at the entity's front, so the pull-back direction is
                    // pitched by 180 degrees.
                    pitch += 180.0F;
                }

                // Offset from the eye to the desired camera spot, from yaw and pitch in radians;
                // pitch 0 and yaw 0 gives dx = 0, dz = dist, dy = 0.
                double dx = (double)(-ExtMath.sin(yaw / 180.0F * (float)Math.PI) * ExtMath.cos(pitch / 180.0F * (float)Math.PI) * dist);
                double dz = (double)(ExtMath.cos(yaw / 180.0F * (float)Math.PI) * ExtMath.cos(pitch / 180.0F * (float)Math.PI) * dist);
                double dy = (double)(-ExtMath.sin(pitch / 180.0F * (float)Math.PI) * dist);

                // Traces 8 rays from the corners of a 0.2-block cube around the eye toward the
                // camera spot and shortens dist to the nearest hit, so the camera stops in front
                // of blocks.
                for (int k = 0; k < 8; ++k)
                {
                    float offX = (float)((k & 1) * 2 - 1);
                    float offY = (float)((k >> 1 & 1) * 2 - 1);
                    float offZ = (float)((k >> 2 & 1) * 2 - 1);
                    offX = offX * 0.1F;
                    offY = offY * 0.1F;
                    offZ = offZ * 0.1F;
                    HitPositionClient hit = this.gm.world.rayTraceBlocks(new Vec3(eyeX + offX, eyeY + offY, eyeZ + offZ), new Vec3(eyeX - dx + offX + (double)offZ, eyeY - dy + (double)offY, eyeZ - dz + offZ));

                    if (hit != null)
                    {
                        double hitDist = hit.vec.distance(new Vec3(eyeX, eyeY, eyeZ));

                        if (hitDist < dist)
                        {
                            dist = hitDist;
                        }
                    }
                }

                // In mode 2 the view is turned half around so the entity's front faces the camera.
                if (this.gm.thirdPersonView == 2)
                {
                    modelViewBase.rotateDeg(180.0F, new Vec3f(0.0F, 1.0F, 0.0F));
                }

                // In mode 2 pitch differs from rotPitch by 180, so these turns bracket the
                // pull-back; in mode 1 each turn is by 0 and only the translation by -dist acts.
                modelViewBase.rotateDeg(entity.rotPitch - pitch, new Vec3f(1.0F, 0.0F, 0.0F));
                modelViewBase.rotateDeg(entity.rotYaw - yaw, new Vec3f(0.0F, 1.0F, 0.0F));
                modelViewBase.translate(new Vec3f(0.0F, 0.0F, (float)(-dist)));
                modelViewBase.rotateDeg(yaw - entity.rotYaw, new Vec3f(0.0F, 1.0F, 0.0F));
                modelViewBase.rotateDeg(pitch - entity.rotPitch, new Vec3f(1.0F, 0.0F, 0.0F));
            }
        }
        else
        {
            // First person still moves the eye 0.1 back from the entity centre line.
            modelViewBase.translate(new Vec3f(0.0F, 0.0F, -0.1F));
        }

        // Debug and editor third-person cameras ignore the entity's rotation; the editor only adds
        // a fixed -25 degree yaw.
        if ((this.gm.debugCamEnable || this.gm.charEditor) && this.gm.thirdPersonView != 0)
        {
            if(this.gm.charEditor)
            {
                modelViewBase.rotateDeg(-25.0F, new Vec3f(0.0F, 1.0F, 0.0F));
            }
        }
        else
        {
            // Normal camera: interpolated pitch, then yaw + 180.
            modelViewBase.rotateDeg(entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks, new Vec3f(1.0F, 0.0F, 0.0F));
            modelViewBase.rotateDeg(entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks + 180.0F, new Vec3f(0.0F, 1.0F, 0.0F));
        }

        // World geometry and entities are drawn relative to the entity's feet, so this lowers them
        // by the eye height and puts the camera at the eyes.
        modelViewBase.translate(new Vec3f(0.0F, -eyeheight, 0.0F));
        DrawBuf.setView(modelViewBase);
        DrawBuf.identity();
    }
    
    /**
     * Projects a point given relative to the view entity's feet to window pixels with the world
     * matrices from the latest setupCameraTransform.
     */
    public Vec3f getDisplayCoords(float x, float y, float z)
    {
        return Matrix.project(x, y, z, modelViewBase, projectionBase, 0, 0, gm.fbRawX, gm.fbRawY);
    }
    
    /**
     * World position of the camera: the interpolated entity position plus the near-plane offset
     * stored in position during renderWorld.
     */
    public Vec3 project(EntityClient entity, double partial)
    {
        double dbx = entity.prevX + (entity.posX - entity.prevX) * partial;
        double dby = entity.prevY + (entity.posY - entity.prevY) * partial;
        double dbz = entity.prevZ + (entity.posZ - entity.prevZ) * partial;
        return new Vec3(dbx + position.x, dby + position.y, dbz + position.z);
    }

    /**
     * Finds the block holding the camera and records it in gm.lookedBlock; fog colour and fog
     * density both use the result.
     */
    public BlockClient getLookedBlock(WorldClient world, EntityClient entity, float partial)
    {
        Vec3 view = project(entity, partial);
        LocalPos pos = new LocalPos(view);
        StateClient state = world.getState(pos);
        BlockClient block = state.getBlock();
            
        // A camera inside a liquid block but above its surface counts as being in the block above.
        if(block.isLiquid())
        {
            float height = 0.0F;
            
            if(state.getBlock() instanceof IBlockLiquid)
            {
                // Surface y is pos.y + 1 - (heightPercent + 0.1); e.g. a height percent of 0.2
                // puts the surface 0.3 below the block top.
                height = RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent(state.getValue(IBlockLiquid.LEVEL)) + 0.1F;
            }
            
            float y = (float)pos.getY() + 1 - height;
            
            if(view.y >= y)
            {
                pos = pos.up();
                state = world.getState(pos);
                block = state.getBlock();
            }
        }
        
        this.gm.lookedBlock = pos;
        return block;
    }

    /**
     * Draws the held item with its own projection at base FOV 70, ignoring zoom and the FOV
     * setting, and with an identity view so it follows the screen, not the world.
     */
    private void renderHand(float partialTicks)
    {
        DrawBuf.setProjection(projectionTemp.perspective(getFOVModifier(partialTicks, false), (float)this.gm.fbRawX / (float)this.gm.fbRawY, getNearPlane(), getFarPlane()));
        DrawBuf.setView(modelViewTemp.identity());
        DrawBuf.identity();
        DrawBuf.push();
        
        // Nothing is drawn in third person, where the entity renderer shows the item.
        if (this.gm.thirdPersonView == 0)
        {
            this.itemRenderer.renderItemInFirstPerson(partialTicks);
        }

        DrawBuf.pop();

        if (this.gm.thirdPersonView == 0)
        {
            this.itemRenderer.renderOverlays(partialTicks);
        }
    }
    
    /**
     * Ends any lightning flash now and restores white as its colour.
     */
    public void resetLightning()
    {
        this.lastLightning = 0;
        this.lightColor = new Vec3(0xffffff);
    }
    
    /**
     * Starts a lightning flash lasting last ticks, with color as a packed RGB integer.
     */
    public void setLastLightning(int last, int color)
    {
        this.lastLightning = last;
        this.lightColor = new Vec3(color);
    }

    /**
     * Daylight level in 0.2..1: clamp(cos(phase)·2 + 0.2, 0, 1), cut by rain and darkness, then
     * mapped to 0.2..1; phase 0 gives 1 and phase π gives 0 and so 0.2.
     */
    public float getSunBrightness(float partial)
    {
        float phase = this.getDayPhase(partial);
        // The invert, clamp, invert steps come to the same as clamping cos(phase)·2 + 0.2 to 0..1.
        float bright = 1.0F - (ExtMath.cos(phase) * 2.0F + 0.2F);
        bright = ExtMath.clampf(bright, 0.0F, 1.0F);
        bright = 1.0F - bright;
        // Rain strength 1 keeps 11/16 of the brightness; darkness below scales it the same way.
        bright = (float)((double)bright * (1.0D - (double)(this.gm.world.getRainStrength() * 5.0F) / 16.0D));
        bright = (float)((double)bright * (1.0D - (double)(this.gm.world.getDarkness() * 5.0F) / 16.0D));
        // Above the space height the space factor overrides, so full space gives 1.
        return Math.max(bright * 0.8F + 0.2F, this.getSpaceFactor());
    }

    /**
     * Sky colour: the dimension colour dimmed by daylight, greyed by rain and darkness, flashed by
     * lightning and faded to black toward space.
     */
    private Vec3 getSkyColor(EntityClient entity, float partialTicks)
    {
        LocalPos blockpos = new LocalPos(ExtMath.floord(entity.posX), ExtMath.floord(entity.posY), ExtMath.floord(entity.posZ));
        Vec3 color = new Vec3(this.gm.world.dimension.getSkyColor());
        
        if (this.gm.world.dimension.hasDaylight())
        {
            // Daylight multiplier clamp(cos(phase)·2 + 0.5, 0, 1): 1 at phase 0, 0 at phase π, 0.5
            // when cos is 0.
            float mult = ExtMath.clampf(ExtMath.cos(this.getDayPhase(partialTicks)) * 2.0F + 0.5F, 0.0F, 1.0F);
            color = new Vec3(color.x * mult, color.y * mult, color.z * mult);
        }

        float r = (float)color.x;
        float g = (float)color.y;
        float b = (float)color.z;

        float rain = this.gm.world.getRainStrength();

        if (rain > 0.0F)
        {
            // Rain mixes the colour toward a grey at 0.6 of its luminance; rain 1 keeps only 25%
            // of the original colour.
            float mul = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            float shift = 1.0F - rain * 0.75F;
            r = r * shift + mul * (1.0F - shift);
            g = g * shift + mul * (1.0F - shift);
            b = b * shift + mul * (1.0F - shift);
        }
        
        float dark = this.gm.world.getDarkness();
        
        if (dark > 0.0F)
        {
            // Darkness mixes toward a darker grey at 0.2 of the luminance, with the same 75%
            // maximum weight.
            float mul = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.2F;
            float shift = 1.0F - dark * 0.75F;
            r = r * shift + mul * (1.0F - shift);
            g = g * shift + mul * (1.0F - shift);
            b = b * shift + mul * (1.0F - shift);
        }

        if(this.lastLightning > 0)
        {
            // Flash weight min(1, lastLightning - partialTicks): full until the last tick, then
            // fading.
            float light = (float)this.lastLightning - partialTicks;
            
            if(light > 1.0F)
            {
                light = 1.0F;
            }
            
            r = r * (1.0F - light) + (float)this.lightColor.x * light;
            g = g * (1.0F - light) + (float)this.lightColor.y * light;
            b = b * (1.0F - light) + (float)this.lightColor.z * light;
        }
        
        float space = this.getSpaceFactor();
        
        if(space > 0.0F)
        {
            // Space factor 1 turns the sky black.
            r *= 1.0F - space;
            g *= 1.0F - space;
            b *= 1.0F - space;
        }

        return new Vec3(r, g, b);
    }

    /**
     * Cloud colour: like the sky colour, but rain and darkness grey it by up to 95%, daylight
     * keeps at least 10% (15% for blue) and lightning mixes in at 75%.
     */
    private Vec3 getCloudColor(EntityClient entity, float partialTicks)
    {
        Vec3 color = new Vec3(this.gm.world.dimension.getCloudColor());
        float r = (float)color.x;
        float g = (float)color.y;
        float b = (float)color.z;
        float rain = this.gm.world.getRainStrength();

        if (rain > 0.0F)
        {
            float mul = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            float shift = 1.0F - rain * 0.95F;
            r = r * shift + mul * (1.0F - shift);
            g = g * shift + mul * (1.0F - shift);
            b = b * shift + mul * (1.0F - shift);
        }

        if (this.gm.world.dimension.hasDaylight())
        {
            float sun = ExtMath.clampf(ExtMath.cos(this.getDayPhase(partialTicks)) * 2.0F + 0.5F, 0.0F, 1.0F);
            r *= sun * 0.9F + 0.1F;
            g *= sun * 0.9F + 0.1F;
            b *= sun * 0.85F + 0.15F;
        }
        
        float dark = this.gm.world.getDarkness();
        
        if(dark > 0.0F)
        {
            float mul = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.2F;
            float shift = 1.0F - dark * 0.95F;
            r = r * shift + mul * (1.0F - shift);
            g = g * shift + mul * (1.0F - shift);
            b = b * shift + mul * (1.0F - shift);
        }
        
        if(this.lastLightning > 0)
        {
            float light = (float)this.lastLightning - partialTicks;
            
            if(light > 1.0F)
            {
                light = 1.0F;
            }

            light *= 0.75F;
            r = r * (1.0F - light) + (float)this.lightColor.x * light;
            g = g * (1.0F - light) + (float)this.lightColor.y * light;
            b = b * (1.0F - light) + (float)this.lightColor.z * light;
        }
        
        float space = this.getSpaceFactor();
        
        if(space > 0.0F)
        {
            r *= 1.0F - space;
            g *= 1.0F - space;
            b *= 1.0F - space;
        }
        
        return new Vec3(r, g, b);
    }

    /**
     * Star visibility from clamp(1 - (cos(phase)·2 + 0.25), 0, 1) squared times the dimension's
     * star factor; phase π gives full, any phase with cos ≥ 0.375 gives 0; space raises it to the
     * space factor.
     */
    private float getStarBrightness(float partialTicks)
    {
        float phase = this.getDayPhase(partialTicks);
        float bright = 1.0F - (ExtMath.cos(phase) * 2.0F + 0.25F);
        bright = ExtMath.clampf(bright, 0.0F, 1.0F);
        return Math.max(bright * bright * this.gm.world.dimension.getStarBrightness(), this.getSpaceFactor());
    }

    /**
     * Same curve as getStarBrightness, scaled by the dimension's deep-star factor for the denser
     * second layer.
     */
    private float getDeepStarBrightness(float partialTicks)
    {
        float phase = this.getDayPhase(partialTicks);
        float bright = 1.0F - (ExtMath.cos(phase) * 2.0F + 0.25F);
        bright = ExtMath.clampf(bright, 0.0F, 1.0F);
        return Math.max(bright * bright * this.gm.world.dimension.getDeepStarBrightness(), this.getSpaceFactor());
    }

    /**
     * 0 at y ≤ 1536, rising linearly to 1 at y = 1568; e.g. y = 1552 gives 0.5.
     */
    private float getSpaceFactor()
    {
        EntityClient entity = this.gm.getRenderViewEntity();
        return entity == null ? 0.0F : ExtMath.clampf((float)((entity.posY - 1536.0D) / 32.0D), 0.0F, 1.0F);
    }

    /**
     * Fog strength from nearness to the ±1536 limit on any axis; per axis (|p| + 64 - 1536)/32, so
     * it starts at |p| = 1472 and reaches 1 at 1504, e.g. |x| = 1488 gives 0.5.
     */
    private float getFogFactor()
    {
        if(this.gm.charEditor)
        {
            return 1.0F;
        }
        
        EntityClient entity = this.gm.getRenderViewEntity();
        
        if(entity == null)
        {
            return 0.0F;
        }
        
        double scale = BORDER;
        double range = 1536.0D;
        double xm = (Math.abs(entity.posX) + scale * 2 - range) / scale;
        double ym = (Math.abs(entity.posY) + scale * 2 - range) / scale;
        double zm = (Math.abs(entity.posZ) + scale * 2 - range) / scale;
        return ExtMath.clampf((float)Math.max(Math.max(xm, zm), ym), 0.0F, 1.0F);
    }
    
    /**
     * Distance from the camera to the nearest ±1536 limit on any axis, clamped to 0..1504; the
     * editor uses a fixed 128.
     */
    private float getFarDistance()
    {
        if(this.gm.charEditor)
        {
            return 128.0F;
        }
        
        EntityClient entity = this.gm.getRenderViewEntity();

        if(entity == null)
        {
            return 0.0F;
        }
        
        double r = 1536.0D;
        double xm = r - Math.abs(entity.posX);
        double ym = r - Math.abs(entity.posY);
        double zm = r - Math.abs(entity.posZ);
        return ExtMath.clampf((float)Math.min(Math.min(xm, zm), ym), 0.0F, (float)(r - BORDER));
    }

    /**
     * Recomputes the sun and moon ambient light colors
     */
    private void updateLight(float partialTicks)
    {
        // Runs only on the first frame after a tick has set lightRefresh.
        if (!this.lightRefresh)
        {
            return;
        }
        
        WorldClient world = this.gm.world;

        if (world == null)
        {
            return;
        }

        // Cleared only after the world check, so a frame without a world keeps the request for
        // later.
        this.lightRefresh = false;

        // Gamma and xray modes light everything fully from the sun with no moon share.
        if (this.gm.setGamma || this.gm.xrayActive)
        {
            this.sunColorRed = 1.0F;
            this.sunColorGreen = 1.0F;
            this.sunColorBlue = 1.0F;
            this.moonColorRed = 0.0F;
            this.moonColorGreen = 0.0F;
            this.moonColorBlue = 0.0F;
            return;
        }
        
        // Uses partial 1 instead of the frame's partial, since the result is kept for the whole
        // tick.
        float sun = this.getSunBrightness(1.0F);
        // Sky light never drops below 0.05 of full.
        float sky = sun * (1.0F - 0.05F) + 0.05F;
        
        // Dimension brightness on a 0..15 scale acts as a floor for the ambient light.
        float brightness = world.dimension.getBrightness() / 15.0F;
        float red;
        float green;
        float blue;
        
        // A light colour of -1 means no tint; otherwise the tint is scaled by the sky light or
        // floor, or used at full in dimensions without sky light.
        if (world.dimension.getLightColor() != -1)
        {
            Vec3 lightColor = new Vec3(world.dimension.getLightColor());
            float light = world.dimension.hasSkyLight() ? Math.max(sky, brightness) : 1.0F;
            red = (float)lightColor.x * light;
            green = (float)lightColor.y * light;
            blue = (float)lightColor.z * light;
        }
        else
        {
            // Untinted light keeps blue at the sky level but lowers red and green at low sun; sun
            // 0 gives red 0.0175 against blue 0.05, a blue night.
            red = Math.max(sky * (sun * 0.65F + 0.35F), brightness);
            green = Math.max(sky * (sun * 0.65F + 0.35F), brightness);
            blue = Math.max(sky, brightness);
        }
        
        float space = this.getSpaceFactor();
        
        if(space > 0.0F)
        {
            // Space blends every channel toward full white.
            red = red * (1.0F - space) + space;
            green = green * (1.0F - space) + space;
            blue = blue * (1.0F - space) + space;
        }
        
        if(this.lastLightning > 0)
        {
            float intens = (float)this.lastLightning - partialTicks;
            
            if(intens > 1.0F)
            {
                intens = 1.0F;
            }
            
            red = red * (1.0F - intens) + (float)this.lightColor.x * intens;
            green = green * (1.0F - intens) + (float)this.lightColor.y * intens;
            blue = blue * (1.0F - intens) + (float)this.lightColor.z * intens;
        }
        
        // Maps each channel from 0..1 to 0.03..0.99.
        red = red * 0.96F + 0.03F;
        green = green * 0.96F + 0.03F;
        blue = blue * 0.96F + 0.03F;
        
        // Night vision scales toward 1/max(channel), so the brightest channel reaches 1; e.g.
        // (0.2, 0.3, 0.5) at full effect becomes (0.4, 0.6, 1.0).
        if (this.gm.player.hasEffect(EffectMapping.night_vision))
        {
            float vis = this.getNightVisionBrightness(this.gm.player, partialTicks);
            float mult = 1.0F / red;
            if (mult > 1.0F / green)
            {
                mult = 1.0F / green;
            }
    
            if (mult > 1.0F / blue)
            {
                mult = 1.0F / blue;
            }
    
            red = red * (1.0F - vis) + red * mult * vis;
            green = green * (1.0F - vis) + green * mult * vis;
            blue = blue * (1.0F - vis) + blue * mult * vis;
        }
    
        if (red > 1.0F)
        {
            red = 1.0F;
        }
        
        if (green > 1.0F)
        {
            green = 1.0F;
        }
    
        if (blue > 1.0F)
        {
            blue = 1.0F;
        }

        // Vision brightness blends toward 1 - (1 - c)⁴, which lifts dark values most: c = 0.5
        // becomes 0.9375 at full brightness.
        float bright = this.gm.player.getVisionBrightness();
        float ri = 1.0F - red, gi = 1.0F - green, bi = 1.0F - blue;
        ri = 1.0F - ri * ri * ri * ri;
        gi = 1.0F - gi * gi * gi * gi;
        bi = 1.0F - bi * bi * bi * bi;
        red = red * (1.0F - bright) + ri * bright;
        green = green * (1.0F - bright) + gi * bright;
        blue = blue * (1.0F - bright) + bi * bright;
        red = red * 0.96F + 0.03F;
        green = green * 0.96F + 0.03F;
        blue = blue * 0.96F + 0.03F;
        red = ExtMath.clampf(red, 0.0F, 1.0F);
        green = ExtMath.clampf(green, 0.0F, 1.0F);
        blue = ExtMath.clampf(blue, 0.0F, 1.0F);
        
        // With daylight the colour is split into a sun share (sun) and a moon share (1 - sun);
        // without daylight the sun share takes all of it.
        this.sunColorRed = red * (world.dimension.hasDaylight() ? sun : 1.0F);
        this.sunColorGreen = green * (world.dimension.hasDaylight() ? sun : 1.0F);
        this.sunColorBlue = blue * (world.dimension.hasDaylight() ? sun : 1.0F);
        
        this.moonColorRed = red * (world.dimension.hasDaylight() ? 1.0F - sun : 0.0F);
        this.moonColorGreen = green * (world.dimension.hasDaylight() ? 1.0F - sun : 0.0F);
        this.moonColorBlue = blue * (world.dimension.hasDaylight() ? 1.0F - sun : 0.0F);
    }

    /**
     * Night vision strength: full while more than 200 ticks remain, then pulsing between 0.4 and
     * 1.0 with a 10-tick period.
     */
    private float getNightVisionBrightness(LivingClient entitylivingbaseIn, float partialTicks)
    {
        int remaining = entitylivingbaseIn.getEffect(EffectMapping.night_vision).getRemaining();
        return remaining > 200 ? 1.0F : 0.7F + ExtMath.sin(((float)remaining - partialTicks) * (float)Math.PI * 0.2F) * 0.3F;
    }

    /**
     * Draws one frame: state and camera setup, sky and clouds, terrain, entities, overlays,
     * particles, downfall, the fog pass and the hand, in that order.
     */
    public void renderWorld(float partialTicks, long finishTimeNano)
    {     
        // The argument is taken as nanoseconds already used from the build budget and turned into
        // an absolute deadline; e.g. maxBuildTime 10 and 4 000 000 gives now + 6 ms, and never a
        // deadline before now.
        finishTimeNano = System.nanoTime() + Math.max((long)this.gm.maxBuildTime * 1000000L - finishTimeNano, 0L);
        this.moonLight = this.gm.world.dimension.getMoonColors().length > 0;
        // Light colours come first so setShaderParams uploads the current tick's values.
        this.updateLight(partialTicks);

        if (this.gm.getRenderViewEntity() == null)
        {
            this.gm.setRenderViewEntity(this.gm.player);
        }

        // Picks the pointed block or entity before drawing, so the selection box matches this
        // frame's camera.
        this.getMouseOver(partialTicks);
        Draw.enableDepth();
        DrawBuf.shade();
        boolean viewingPlayer = this.gm.getRenderViewEntity() != null && this.gm.getRenderViewEntity() == this.gm.player;
        Draw.enableCull();

        // With fog on, the scene goes to the offscreen framebuffer and is later drawn through the
        // post shader.
        if(this.gm.fog)
        {
            Draw.bindFramebuffer(this.gm.framebuffer);
        }

        // updateFogColor also clears the screen to the fog colour, so it must come before anything
        // is drawn.
        this.updateFogColor(partialTicks);
        this.setupCameraTransform(partialTicks);
        // Unprojecting the screen centre at depth 0 gives the near-plane centre relative to the
        // view entity, used by project.
        this.position = Matrix.unProject(gm.fbRawX / 2.0F, gm.fbRawY / 2.0F, 0.0f, modelViewBase, projectionBase, 0, 0, gm.fbRawX, gm.fbRawY);
        // In front-view mode the particle billboard axes are negated.
        int invert = this.gm.thirdPersonView == 2 ? 1 : 0;
        float yaw = this.gm.player.rotYaw;
        float pitch = this.gm.player.rotPitch;
        // Billboard axes from the player's yaw and pitch for effectRenderer.render.
        float rotationX = ExtMath.cos(yaw * (float)Math.PI / 180.0F) * (1 - invert * 2);
        float rotationZ = ExtMath.sin(yaw * (float)Math.PI / 180.0F) * (1 - invert * 2);
        float rotationYZ = -rotationZ * ExtMath.sin(pitch * (float)Math.PI / 180.0F) * (1 - invert * 2);
        float rotationXY = rotationX * ExtMath.sin(pitch * (float)Math.PI / 180.0F) * (1 - invert * 2);
        float rotationXZ = ExtMath.cos(pitch * (float)Math.PI / 180.0F);
        EntityClient entity = this.gm.getRenderViewEntity();
        double viewX = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * (double)partialTicks;
        double viewY = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partialTicks;
        double viewZ = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * (double)partialTicks;
        // The frustum uses the same interpolated position and matrices as the terrain and entity
        // passes.
        Frustum.setPosition(viewX, viewY, viewZ, this.modelViewBase, this.projectionBase);
        this.setupFog(partialTicks);

        // The sky needs render distance ≥ 4 and uses the longer sky far plane, then the world
        // projection is restored.
        if (this.gm.renderDistance >= 4)
        {
            DrawBuf.setProjection(projectionTemp.perspective(getFOVModifier(partialTicks, true), (float)this.gm.fbRawX / (float)this.gm.fbRawY, getNearPlane(), getFarPlaneSky()));
            this.renderSky(partialTicks);
            DrawBuf.setProjection(this.projectionBase);
        }
        
        // Clouds are drawn before terrain when the eye is below the cloud layer and near the end
        // when at or above it; exactly one of the two calls runs per frame.
        if(entity.posY + entity.getEyeHeight() < this.gm.world.dimension.getCloudHeight())
        {
            this.renderCloudsCheck(partialTicks);
        }

        // The noclip flag is also set when viewing through another entity; setupTerrain then
        // floods through opaque blocks around the eye.
        this.setupTerrain(entity, partialTicks, this.frameCount++, entity != this.gm.player || this.gm.player.noclip);
        // Chunk uploads and rebuild submissions run after the flood fill so they work on this
        // frame's visible set.
        this.updateChunks(finishTimeNano);
        DrawBuf.push();
        this.setShaderParams(partialTicks);
        // Chunk geometry is drawn with an alpha cutoff of 0.5 and no blending; the cutoff goes
        // back to 0.1 afterwards.
        DrawBuf.minAlpha(0.5F);
        Draw.disableBlend();
        this.renderChunks(partialTicks);
        Draw.disableBlend();
        DrawBuf.minAlpha(0.1F);
        DrawBuf.pop();
        DrawBuf.push();
        this.renderEntities(entity, partialTicks);
        DrawBuf.pop();
        DrawBuf.push();

        // The same selection box is drawn either inside this push/pop scope when the eye is in
        // liquid, or after it otherwise.
        if (viewingPlayer && this.gm.pointed != null && !gm.charEditor && entity.isInsideOfLiquid())
        {
            this.drawSelectionBox(this.gm.player, this.gm.pointed, partialTicks);
        }

        DrawBuf.pop();

        if (viewingPlayer && this.gm.pointed != null && !gm.charEditor && !entity.isInsideOfLiquid())
        {
            this.drawSelectionBox(this.gm.player, this.gm.pointed, partialTicks);
        }

        Draw.blendFlatOverlay();
        Draw.disableBlend();
        this.gm.effectRenderer.renderTextured(entity, partialTicks);
        this.gm.effectRenderer.render(partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
        // Downfall is drawn without depth writes, so its translucent quads don't hide each other.
        Draw.depthMask(false);
        Draw.enableCull();
        this.renderRainSnow(partialTicks);
        Draw.depthMask(true);
        Draw.disableBlend();
        Draw.enableCull();
        Draw.blendDepthOverlay();
        
        if(entity.posY + entity.getEyeHeight() >= this.gm.world.dimension.getCloudHeight())
        {
            this.renderCloudsCheck(partialTicks);
        }
        
        DrawBuf.noShade();
        
        // The post pass draws the framebuffer over the whole screen with the fog uniforms from
        // setPostParams.
        if(this.gm.fog)
        {
            this.setupOverlay(false);
            Draw.unbindFramebuffer();
            Draw.bindFramebufferTexture2(this.gm.framebuffer);
            this.setPostParams();
            Drawing.drawTexturedRect(Shader.POST, "internal/framebuffer", gm.fbRawX, gm.fbRawY, 0, 0, 0, gm.fbRawY, gm.fbRawX, 0, gm.fbRawX, gm.fbRawY);
            Draw.unbindFramebufferTexture2();
        }
        
        // The hand is drawn last after a depth clear, so world geometry never covers it; not while
        // the player is flagged as a camera.
        if (entity == this.gm.player && !this.gm.player.hasFlag(CommonFlag.CAMERA))
        {
            Draw.enableDepth();
            DrawBuf.shade();
            Draw.clearDepth();
            this.renderHand(partialTicks);
            DrawBuf.noShade();
        }
    }

    /**
     * Draws clouds with the sky projection when render distance ≥ 4; cloud alpha is 0.8, falling
     * to 0 in space, and drawing is skipped below 1/255 or without a cloud texture.
     */
    private void renderCloudsCheck(float partialTicks)
    {
        if (this.gm.renderDistance >= 4)
        {
            DrawBuf.setProjection(projectionTemp.perspective(getFOVModifier(partialTicks, true), (float)this.gm.fbRawX / (float)this.gm.fbRawY, getNearPlane(), getFarPlaneSky()));
            DrawBuf.push();
            float alpha = 0.8F * (1.0F - this.getSpaceFactor());

            if (this.gm.world.dimension.getCloudTexture() != null && alpha > 0.003921569F)
            {
                this.renderClouds(alpha, partialTicks);
            }

            DrawBuf.pop();
            DrawBuf.setProjection(this.projectionBase); 
        }
    }

    /**
     * Spawns drops, hail, smoke or lava particles on surfaces around the camera while it rains and
     * picks one hit as the position of a downfall sound.
     */
    private void addRainParticles()
    {
        float rain = this.gm.world.getRainStrength();

        // Nothing happens without rain or when the dimension's downfall liquid isn't a liquid
        // block.
        if (rain <= 0.0F || !this.gm.world.dimension.getLiquid().getBlock().isLiquid())
        {
            return;
        }

        this.rng.setSeed((long)this.rendererUpdateCount * 312987231L);
        EntityClient entity = this.gm.getRenderViewEntity();
        WorldClient world = this.gm.world;
        LocalPos entityPos = new LocalPos(entity.posX, entity.posY, entity.posZ);
        // Radius is downfallRange + 10, so a range of 0 or less disables particles entirely.
        int radius = this.gm.downfallRange + 10;
        
        if (radius <= 10)
        {
            return;
        }
        
        double sx = 0.0D;
        double sy = 0.0D;
        double sz = 0.0D;
        int rainCount = 0;
        int lavaCount = 0;
        // Sample count 10·radius·rain²; e.g. range 10 (radius 20) at rain 0.5 gives 50 samples.
        int count = (int)(10.0F * (float)radius * rain * rain);

        for (int j = 0; j < count; ++j)
        {
            // Each offset is the difference of two draws, so samples cluster near the camera and
            // thin out toward the radius.
            LocalPos rainPos = world.getPrecipitationHeight(entityPos.add(this.rng.zrange(radius) - this.rng.zrange(radius), 0, this.rng.zrange(radius) - this.rng.zrange(radius)));
            LocalPos groundPos = rainPos.down();
            BlockClient block = world.getState(groundPos).getBlock();
            float temp = world.getTemperatureC(rainPos);

            // Only surfaces within radius vertically and warmer than 0 get particles; colder
            // columns are left to the snow in renderRainSnow.
            if (rainPos.getY() <= entityPos.getY() + radius && rainPos.getY() >= entityPos.getY() - radius && temp > 0.0F)
            {
                double dx = this.rng.doublev();
                double dz = this.rng.doublev();
                
                // Below 194 degrees on a surface that isn't a hot liquid: water drops, or hail at
                // 5 degrees or less.
                if (!(temp >= 194.0F) && !block.isHotLiquid())
                {
                    if (block != BlockMapping.air)
                    {
                        block.setBounds(world, groundPos);
                        ++rainCount;

                        // Hit n replaces the sound position when zrange(n) returns 0, so later
                        // hits can take over from earlier ones.
                        if (this.rng.zrange(rainCount) == 0)
                        {
                            sx = (double)groundPos.getX() + dx;
                            // The sound position sits one block below the particle's height.
                            sy = groundPos.getY() + 0.1F + block.getBlockBoundsMaxY() - 1.0D;
                            sz = (double)groundPos.getZ() + dz;
                        }

                        // Drops carry the dimension liquid's block id as data; hail carries 0.
                        this.gm.world.clientParticle(temp <= 5.0F ? ParticleType.HAIL_CORN : ParticleType.WATER_DROP, (double)groundPos.getX() + dx, groundPos.getY() + 0.1F + block.getBlockBoundsMaxY(), (double)groundPos.getZ() + dz, temp <= 5.0F ? 0 : BlockMapping.getId(this.gm.world.dimension.getLiquid()));
                    }
                }
                else
                {
                    // Hot columns count toward the molten sound, and produce smoke, or now and
                    // then lava, only when rng.chance(8) succeeds.
                    if(temp >= 194.0F)
                    {
                        ++lavaCount;

                        if (this.rng.zrange(lavaCount) == 0)
                        {
                            sx = (double)groundPos.getX() + dx;
                            sy = groundPos.getY() + 0.1F + block.getBlockBoundsMaxY() - 1.0D;
                            sz = (double)groundPos.getZ() + dz;
                        }
                    }
                    
                    if(temp < 194.0F || this.rng.chance(8))
                    {
                        this.gm.world.clientParticle(temp >= 194.0F && this.rng.chance(20) ? ParticleType.LAVA : ParticleType.SMOKE, (double)rainPos.getX() + dx, rainPos.getY() + 0.1F - block.getBlockBoundsMinY(), (double)rainPos.getZ() + dz);
                    }
                }
            }
        }

        // The throttle fires once zrange(3) is below the counter, which grows by one each tick
        // with hits.
        if ((rainCount > 0 || lavaCount > 0) && this.rng.zrange(3) < this.rainSoundCounter++)
        {
            this.rainSoundCounter = 0;

            // A sound source above the head while the camera is under cover plays at half volume.
            if (sy > (double)(entityPos.getY() + 1) && world.getPrecipitationHeight(entityPos).getY() > ExtMath.floorf((float)entityPos.getY()))
            {
                // Molten sounds play when at least as many hot samples as wet ones were found.
                this.gm.getSoundManager().playSound(new Sound(lavaCount >= rainCount ? this.pickMoltenSound() : Sounds.RAIN, lavaCount >= rainCount ? 0.2F : 0.1F, (float)sx, (float)sy, (float)sz));
            }
            else
            {
                this.gm.getSoundManager().playSound(new Sound(lavaCount >= rainCount ? this.pickMoltenSound() : Sounds.RAIN, lavaCount >= rainCount ? 0.4F : 0.2F, (float)sx, (float)sy, (float)sz));
            }
        }
    }
    
    /**
     * A molten pop sound when rng.chance(28) succeeds, otherwise fire.
     */
    private String pickMoltenSound()
    {
        return this.rng.chance(28) ? this.rng.pick(Sounds.MOLTEN, Sounds.MOLTEN_POP) : Sounds.FIRE;
    }

    /**
     * Draws falling rain, hail, molten drops or snow as vertical quads on each column within
     * downfallRange, batching consecutive columns of the same kind into one draw.
     */
    private void renderRainSnow(float partial)
    {
        float rain = this.gm.world.getRainStrength();

        if (rain <= 0.0F || !this.gm.world.dimension.getLiquid().getBlock().isLiquid())
        {
            return;
        }
        
        EntityClient entity = this.gm.getRenderViewEntity();
        WorldClient world = this.gm.world;
        int radius = this.gm.downfallRange;
        Vec3f color = ((RegistryDeserializer.BlockLiquidClient)world.dimension.getLiquid().getBlock()).color;
        int ex = ExtMath.floord(entity.posX);
        int ey = ExtMath.floord(entity.posY);
        int ez = ExtMath.floord(entity.posZ);
        DrawBuf buf = DrawBuf.getBuffer();
        Draw.disableCull();
        Draw.enableBlend();
        Draw.blendDepthOverlay();
        
        double ax = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * (double)partial;
        double ay = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partial;
        double az = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * (double)partial;
        // Vertices are given relative to the camera position.
        DrawBuf.origin((float)ax, (float)ay, (float)az);
        // Light is sampled no lower than the camera's block height.
        int height = ExtMath.floord(ay);
        int hrange = radius;
        // Each column's quad spans at most 10 blocks above and below the camera.
        int range = 10;
        // Batch kind: -1 none yet, 0 rain, 1 snow, 2 molten, 3 hail; a change flushes the open
        // batch.
        int mode = -1;
        String tex = null;
        float r = 1.0F;
        float g = 1.0F;
        float b = 1.0F;
        float tic = (float)this.rendererUpdateCount + partial;
        MutablePos pos = new MutablePos();
        
        for (int z = ez - hrange; z <= ez + hrange; ++z)
        {
            for (int x = ex - hrange; x <= ex + hrange; ++x)
            {
                // Index into the 32×32 orientation table, covering column offsets from -16 to 15
                // on each axis.
                int idx = (z - ez + 16) * 32 + x - ex + 16;
                double rx = (double)this.rainXCoords[idx] * 0.5D;
                double rz = (double)this.rainZCoords[idx] * 0.5D;
                pos.set(x, 0, z);
                int prec = world.getPrecipitationHeight(pos).getY();
                int miny = ey - range;
                int maxy = ey + range;
                
                // Both ends are raised to the precipitation height; if even the top is below it,
                // the ends meet and the column is skipped.
                if(miny < prec)
                {
                    miny = prec;
                }
                
                if(maxy < prec)
                {
                    maxy = prec;
                }
                
                int lpos = prec;
                
                if (prec < height)
                {
                    lpos = height;
                }
                
                if (miny != maxy)
                {
                    // Seeded from the column coordinates, so each column's random texture values
                    // stay the same from frame to frame.
                    this.rng.setSeed((long)(x * x * 3121 + x * 45238971 ^ z * z * 418711 + z * 13761));
                    pos.set(x, miny, z);
                    float temp = world.getTemperatureC(pos);
                    
                    if (temp > 0.0F)
                    {
                        // Mode from the temperature at the column bottom: 194 or more is molten, 5
                        // or less hail, otherwise rain.
                        if(mode != (temp >= 194.0F ? 2 : (temp <= 5.0F ? 3 : 0)))
                        {
                            if (mode >= 0)
                            {
                                buf.draw(4, Shader.LIGHTING, tex);
                            }
                            
                            mode = temp >= 194.0F ? 2 : temp <= 5.0F ? 3 : 0;
                            tex = temp >= 194.0F ? Textures.molten : temp <= 5.0F ? Textures.hail : Textures.rain;
                            
                            if (tex == Textures.rain)
                            {
                                // Rain is tinted by the downfall liquid's colour brightened by
                                // 1.25 and capped at 1; other kinds use white.
                                r = Math.min(1.0F, color.x * 1.25F);
                                g = Math.min(1.0F, color.y * 1.25F);
                                b = Math.min(1.0F, color.z * 1.25F);
                            }
                            else
                            {
                                b = g = r = 1.0F;
                            }
                            
                            buf.begin();
                        }
                        
                        if (mode >= 0)
                        {
                            // Scroll offset from the tick, a per-column hash masked to 0..31 and a
                            // random factor 3..4; molten falls at half the rate.
                            double offset = ((double)(this.rendererUpdateCount + x * x * 3121 + x * 45238971 + z * z * 418711 + z * 13761 & 31) + partial) / (temp >= 194.0F ? 64.0D : 32.0D) * (3.0D + this.rng.doublev());
                            double dx = (double)((float)x + 0.5F) - entity.posX;
                            double dz = (double)((float)z + 0.5F) - entity.posZ;
                            // Alpha falls with distance: rain at the centre, 0.5·rain at the
                            // radius edge.
                            float dist = ExtMath.sqrtd(dx * dx + dz * dz) / (float)radius;
                            float alpha = ((1.0F - dist * dist) * 0.5F + 0.5F) * rain;
                            pos.set(x, lpos, z);
                            int light = getCombinedLight(pos);
                            
                            // Two triangles forming a vertical quad across the column, half a
                            // block to each side along the perpendicular vector; V advances 0.25
                            // per block of height.
                            buf.put(x - rx + 0.5D - ax, miny - ay, z - rz + 0.5D - az, 0.0D, (double)((float)miny * 0.25F) + offset, r, g, b, alpha, light);
                            buf.put(x + rx + 0.5D - ax, miny - ay, z + rz + 0.5D - az, 1.0D, (double)((float)miny * 0.25F) + offset, r, g, b, alpha, light);
                            buf.put(x + rx + 0.5D - ax, maxy - ay, z + rz + 0.5D - az, 1.0D, (double)((float)maxy * 0.25F) + offset, r, g, b, alpha, light);
                            buf.put(x + rx + 0.5D - ax, maxy - ay, z + rz + 0.5D - az, 1.0D, (double)((float)maxy * 0.25F) + offset, r, g, b, alpha, light);
                            buf.put(x - rx + 0.5D - ax, maxy - ay, z - rz + 0.5D - az, 0.0D, (double)((float)maxy * 0.25F) + offset, r, g, b, alpha, light);
                            buf.put(x - rx + 0.5D - ax, miny - ay, z - rz + 0.5D - az, 0.0D, (double)((float)miny * 0.25F) + offset, r, g, b, alpha, light);
                        }
                    }
                    else
                    {
                        // Temperatures of 0 or less fall as snow.
                        if(mode != 1)
                        {
                            if (mode >= 0)
                            {
                                buf.draw(4, Shader.LIGHTING, tex);
                            }
                            
                            mode = 1;
                            tex = Textures.snow;
                            buf.begin();
                        }
                        
                        // Snow scrolls slowly with a 512-tick period and drifts sideways and down
                        // by Gaussian steps growing with time.
                        double offset = (double)((float)(this.rendererUpdateCount & 511) + partial) / 512.0D;
                        double tx = this.rng.doublev() + (double)tic * 0.01D * (double)((float)this.rng.gaussian());
                        double ty = this.rng.doublev() + (double)tic * (double)((float)this.rng.gaussian()) * 0.001D;
                        double dx = (double)((float)x + 0.5F) - entity.posX;
                        double dz = (double)((float)z + 0.5F) - entity.posZ;
                        float dist = ExtMath.sqrtd(dx * dx + dz * dz) / (float)radius;
                        // Snow is fainter at the edge than rain: 0.5·rain at the radius edge and
                        // 0.8·rain at the centre.
                        float alpha = ((1.0F - dist * dist) * 0.3F + 0.5F) * rain;
                        pos.set(x, lpos, z);
                        int light = getCombinedLight(pos);
                        buf.put(x - rx + 0.5D - ax, miny - ay, z - rz + 0.5D - az, 0.0D + tx, (double)((float)miny * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                        buf.put(x + rx + 0.5D - ax, miny - ay, z + rz + 0.5D - az, 1.0D + tx, (double)((float)miny * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                        buf.put(x + rx + 0.5D - ax, maxy - ay, z + rz + 0.5D - az, 1.0D + tx, (double)((float)maxy * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                        buf.put(x + rx + 0.5D - ax, maxy - ay, z + rz + 0.5D - az, 1.0D + tx, (double)((float)maxy * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                        buf.put(x - rx + 0.5D - ax, maxy - ay, z - rz + 0.5D - az, 0.0D + tx, (double)((float)maxy * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                        buf.put(x - rx + 0.5D - ax, miny - ay, z - rz + 0.5D - az, 0.0D + tx, (double)((float)miny * 0.25F) + offset + ty, 1.0F, 1.0F, 1.0F, alpha, light);
                    }
                }
            }
        }

        // Flushes the last open batch.
        if (mode >= 0)
        {
            buf.draw(4, Shader.LIGHTING, tex);
        }
        
        DrawBuf.noOrigin();
        Draw.enableCull();
        Draw.disableBlend();
    }

    /**
     * Builds the fog colour in a fixed order of adjustments and clears the screen with it; every
     * step reads the previous step's result.
     */
    private void updateFogColor(float partial)
    {
        WorldClient world = this.gm.world;
        EntityClient entity = this.gm.getRenderViewEntity();
        Vec3 fog = new Vec3(world.dimension.getFogColor());
        this.fogColorRed = (float)fog.x;
        this.fogColorGreen = (float)fog.y;
        this.fogColorBlue = (float)fog.z;

        BlockClient block = this.getLookedBlock(this.gm.world, entity, partial);
        
        // Inside a liquid the liquid's colour at 80% replaces the dimension fog colour.
        if (block.isLiquid())
        {
            Vec3f color = ((RegistryDeserializer.BlockLiquidClient)block).color;
            this.fogColorRed = color.x * 0.8F;
            this.fogColorGreen = color.y * 0.8F;
            this.fogColorBlue = color.z * 0.8F;
        }
        
        if (world.dimension.hasDaylight())
        {
            float sun = ExtMath.clampf(ExtMath.cos(this.getDayPhase(partial)) * 2.0F + 0.5F, 0.0F, 1.0F);
            // Daylight keeps at least 6% of red and green and 9% of blue at night.
            this.fogColorRed *= sun * 0.94F + 0.06F;
            this.fogColorGreen *= sun * 0.94F + 0.06F;
            this.fogColorBlue *= sun * 0.91F + 0.09F;
        }

        if (this.lastLightning > 0)
        {
            float light = (float)this.lastLightning - partial;
            
            if(light > 1.0F)
            {
                light = 1.0F;
            }
            
            // Lightning mixes in at most 45%.
            light *= 0.45F;
            this.fogColorRed = this.fogColorRed * (1.0F - light) + (float)this.lightColor.x * light;
            this.fogColorGreen = this.fogColorGreen * (1.0F - light) + (float)this.lightColor.y * light;
            this.fogColorBlue = this.fogColorBlue * (1.0F - light) + (float)this.lightColor.z * light;
        }
        
        float space = this.getSpaceFactor();
        
        if(space > 0.0F)
        {
            this.fogColorRed *= 1.0F - space;
            this.fogColorGreen *= 1.0F - space;
            this.fogColorBlue *= 1.0F - space;
        }

        // When looking toward the sun side during sunrise or sunset, the fog leans toward the glow
        // colour by the look's dot product with the sun direction times the glow strength.
        if (this.gm.renderDistance >= 4 && world.dimension.hasDaylight())
        {
            double neg = -1.0D;
            // The sun side is -x or +x depending on the sign of sin(phase).
            Vec3 pos = ExtMath.sin(this.getDayPhase(partial)) > 0.0F ? new Vec3(neg, 0.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            float shift = (float)entity.getLook(partial).dot(pos);

            if (shift > 0.0F)
            {
                float[] sun = calcSunriseSunsetColors(getDayPhase(partial), partial);

                if (sun != null)
                {
                    shift *= sun[3];
                    this.fogColorRed = this.fogColorRed * (1.0F - shift) + sun[0] * shift;
                    this.fogColorGreen = this.fogColorGreen * (1.0F - shift) + sun[1] * shift;
                    this.fogColorBlue = this.fogColorBlue * (1.0F - shift) + sun[2] * shift;
                }
            }
        }

        if (world.dimension.getSkyColor() != -1)
        {
            float dist = 0.625F;
            // Blend weight toward the sky colour is 1 - 0.625^0.25, about 0.11.
            dist = 1.0F - (float)Math.pow((double)dist, 0.25D);
            Vec3 sky = this.getSkyColor(this.gm.getRenderViewEntity(), partial);
            this.fogColorRed += ((float)sky.x - this.fogColorRed) * dist;
            this.fogColorGreen += ((float)sky.y - this.fogColorGreen) * dist;
            this.fogColorBlue += ((float)sky.z - this.fogColorBlue) * dist;
        }

        float rain = world.getRainStrength();

        if (rain > 0.0F)
        {
            // Rain dims red and green by up to half and blue by up to 40%.
            float rg = 1.0F - rain * 0.5F;
            float blue = 1.0F - rain * 0.4F;
            this.fogColorRed *= rg;
            this.fogColorGreen *= rg;
            this.fogColorBlue *= blue;
        }
        
        float dark = world.getDarkness();
        
        if(dark > 0.0F)
        {
            float mul = 1.0F - dark * 0.5F;
            this.fogColorRed *= mul;
            this.fogColorGreen *= mul;
            this.fogColorBlue *= mul;
        }

        double vision = 1.0D;
        double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partial;
        
        // Below y = 0 vision shrinks by 1/64 per block and is then squared; y = -32 gives 0.5 and
        // thus 25% of the colour.
        if(y < 0.0D)
        {
            vision += y / 64.0D;
        }

        if(entity instanceof LivingClient && ((LivingClient)entity).hasEffect(EffectMapping.blindness))
        {
            int blind = ((LivingClient)entity).getEffect(EffectMapping.blindness).getRemaining();
            
            // Blindness blacks the fog out, fading back during its last 20 ticks.
            if (blind < 20)
            {
                vision *= (double)(1.0F - (float)blind / 20.0F);
            }
            else
            {
                vision = 0.0D;
            }
        }

        if (vision < 1.0D)
        {
            if (vision < 0.0D)
            {
                vision = 0.0D;
            }

            vision = vision * vision;
            this.fogColorRed = (float)((double)this.fogColorRed * vision);
            this.fogColorGreen = (float)((double)this.fogColorGreen * vision);
            this.fogColorBlue = (float)((double)this.fogColorBlue * vision);
        }
        
        // Same brightest-channel scaling as in updateLight, weighted by the night vision strength.
        if (entity instanceof LivingClient && ((LivingClient)entity).hasEffect(EffectMapping.night_vision))
        {
            float vis = this.getNightVisionBrightness((LivingClient)entity, partial);
            float mult = 1.0F / this.fogColorRed;
            if (mult > 1.0F / this.fogColorGreen)
            {
                mult = 1.0F / this.fogColorGreen;
            }
    
            if (mult > 1.0F / this.fogColorBlue)
            {
                mult = 1.0F / this.fogColorBlue;
            }
    
            this.fogColorRed = this.fogColorRed * (1.0F - vis) + this.fogColorRed * mult * vis;
            this.fogColorGreen = this.fogColorGreen * (1.0F - vis) + this.fogColorGreen * mult * vis;
            this.fogColorBlue = this.fogColorBlue * (1.0F - vis) + this.fogColorBlue * mult * vis;
        }
        
        Draw.clear(this.fogColorRed, this.fogColorGreen, this.fogColorBlue, 0.0F);
    }

    /**
     * Fills the fog fields for the post pass; e.g. fog strength 0 and farPlaneDistance 192 give a
     * far distance of 128, start 51.2 and end 128·max(0.95·(0.4/0.75)·2, 0.41) ≈ 129.7.
     */
    private void setupFog(float partial)
    {
        EntityClient entity = this.gm.getRenderViewEntity();
        float fog = this.gm.world.getFogStrength();
        float distance = Math.min(0.995F, Math.max(0.005F, FOG_DISTANCE - 0.3F * fog));
        float density = 1.0F - Math.min(1.0F, FOG_DENSITY * (1.0F - fog * 0.1F));
        BlockClient block = this.getLookedBlock(this.gm.world, entity, partial);
        // Fog ends 64 blocks short of the far distance, never past the coordinate limit, and never
        // nearer than 8.
        float farPlane = Math.min(this.farPlaneDistance - 64.0F, this.getFarDistance());
        farPlane = Math.max(8.0F, farPlane);
        this.fogExponential = false;
        this.fogDensity = 1.0F;
        this.fogStart = 0.0F;
        this.fogEnd = farPlane;
        
        if(distance >= 1.0F)
        {
            ;
        }
        else if (entity instanceof LivingClient && ((LivingClient)entity).hasEffect(EffectMapping.blindness))
        {
            // Blindness closes the fog to 5 blocks and reopens it during the last 20 ticks; 10
            // ticks left with a far distance of 128 gives 5 + 123·0.5 = 66.5.
            float far = 5.0F;
            int blindRemaining = ((LivingClient)entity).getEffect(EffectMapping.blindness).getRemaining();
            
            if (blindRemaining < 20)
            {
                far = 5.0F + (farPlane - 5.0F) * (1.0F - (float)blindRemaining / 20.0F);
            }
            
            this.fogStart = far * 0.25F;
            this.fogEnd = far;
        }
        else if (block.isColdLiquid())
        {
            // Cold liquids keep the normal range but triple the density; hot liquids also end the
            // fog at 5 blocks.
            this.fogDensity = 3.0F;
        }
        else if (block.isHotLiquid())
        {
            this.fogDensity = 3.0F;
            this.fogEnd = 5.0F;
        }
        else
        {
            float far = farPlane;
            this.fogStart = far * distance;
            this.fogEnd = far * Math.max(density * (distance / 0.75F) * 2.0F, distance + 0.01F);

            // Dense-fog dimensions start the fog almost at the camera and cap its range at 192
            // blocks.
            if (this.gm.world.dimension.hasDenseFog())
            {
                this.fogStart = far * ((distance / 0.75F) * 0.05F);
                this.fogEnd = Math.min(far, 192.0F) * Math.max(density * (distance / 0.75F), (distance / 0.75F) * 0.05F + 0.01F);
            }
        }
        
        this.fogIntensity = distance < 1.0F ? 1.0F : 0.0F;
    }
    
    /**
     * Draws a star layer on a sphere of radius 100 around the camera; the quads are rebuilt only
     * when the cache reports a new seed, colour or visibility, and the cached buffer is drawn on
     * every call.
     */
    private void renderStars(long seed, int nstars, float min, float max, float r, float g, float b, float vis)
    {
        StarFieldCache cache = nstars == 1500 ? this.starCache1 : this.starCache2;
        
        if(cache.compare(seed, r, g, b, vis))
        {
            // max becomes the width of the size range, so sizes fall in min..original max.
            max = max - min;
            Random rand = new Random(seed);
            DrawBuf rend = DrawBuf.getBuffer();
            rend.begin();
            
            for (int n = 0; n < nstars; ++n)
            {
                // Points are drawn in the cube, and only those inside the unit sphere and not
                // within 0.1 of its centre become stars; rejected points still consume draws, so a
                // seed always gives the same field.
                double x = (double)(rand.floatv() * 2.0F - 1.0F);
                double y = (double)(rand.floatv() * 2.0F - 1.0F);
                double z = (double)(rand.floatv() * 2.0F - 1.0F);
                double size = (double)(min + rand.floatv() * max);
                double dist = x * x + y * y + z * z;

                if (dist < 1.0D && dist > 0.01D)
                {
                    dist = 1.0D / Math.sqrt(dist);
                    x = x * dist;
                    y = y * dist;
                    z = z * dist;
                    double xm = x * 100.0D;
                    double ym = y * 100.0D;
                    double zm = z * 100.0D;
                    // Yaw and pitch of the star direction, plus a random roll, turn the square to
                    // face the centre.
                    double yawAngle = Math.atan2(x, z);
                    double sinYaw = Math.sin(yawAngle);
                    double cosYaw = Math.cos(yawAngle);
                    double pitchAngle = Math.atan2(Math.sqrt(x * x + z * z), y);
                    double sinPitch = Math.sin(pitchAngle);
                    double cosPitch = Math.cos(pitchAngle);
                    double roll = rand.doublev() * Math.PI * 2.0D;
                    double sinRoll = Math.sin(roll);
                    double cosRoll = Math.cos(roll);

                    for (int s = 0; s < 6; ++s)
                    {
                        int tri = QUAD_TRI[s];
                        // QUAD_TRI corners 0..3 map to (-1,-1), (-1,1), (1,1), (1,-1) in units of
                        // size, a square walked in order.
                        double sa = ((tri & 2) - 1) * size;
                        double sb = ((tri + 1 & 2) - 1) * size;
                        double ra = sa * cosRoll - sb * sinRoll;
                        double rb = sb * cosRoll + sa * sinRoll;
                        double yo = ra * sinPitch + 0.0D * cosPitch;
                        double rot = 0.0D * sinPitch - ra * cosPitch;
                        double xo = rot * sinYaw - rb * cosYaw;
                        double zo = rb * sinYaw + rot * cosYaw;
                        rend.put(xm + xo, ym + yo, zm + zo,r, g, b, vis);
                    }
                }
            }

            rend.finish();
            // The finished vertices are kept in the cache buffer for later calls.
            rend.store(cache.buffer);
        }

        DrawBuf.draw(cache.buffer, 4, Shader.TEXTURED, null);
    }

    /**
     * Forgets the last recentre position so the next setupTerrain recentres; a null world leaves
     * the existing render sections in place.
     */
    public void setWorldAndLoadRenderers(WorldClient worldClientIn)
    {
        this.frustumUpdatePosX = Double.MIN_VALUE;
        this.frustumUpdatePosY = Double.MIN_VALUE;
        this.frustumUpdatePosZ = Double.MIN_VALUE;
        this.frustumUpdatePosChunkX = Integer.MIN_VALUE;
        this.frustumUpdatePosChunkY = Integer.MIN_VALUE;
        this.frustumUpdatePosChunkZ = Integer.MIN_VALUE;
        this.theWorld = worldClientIn;

        if (worldClientIn != null)
        {
            this.loadRenderers();
        }
    }

    /**
     * Rebuilds the section grid for the current render distance, drops queued rebuilds and fixes
     * the sky light flag for the shaders.
     */
    public void loadRenderers()
    {
        if (this.theWorld != null)
        {
            this.skyLight = this.theWorld.dimension.hasSkyLight() && !this.gm.setGamma && !this.gm.xrayActive;
            this.displayListEntitiesDirty = true;
            // Recording the distance lets setupTerrain detect a setting change and call this
            // again.
            this.renderDistanceChunks = this.gm.renderDistance;

            if (this.viewFrustum != null)
            {
                // The old grid's buffers are freed before the new grid replaces it.
                this.viewFrustum.deleteBuffers();
            }

            this.stopChunkUpdates();
            this.viewFrustum = new ViewFrustum(this.gm, this.gm.renderDistance, this);

            if (this.theWorld != null)
            {
                EntityClient entity = this.gm.getRenderViewEntity();

                if (entity != null)
                {
                    this.viewFrustum.updateChunkPositions(entity.posX, entity.posY, entity.posZ);
                }
            }

            // Entities are skipped for the next two renderEntities calls while the new grid fills.
            this.renderEntitiesStartupCounter = 2;
        }
    }

    /**
     * Stops the dispatcher's builders through kill.
     */
    public void stopChunkBuilders()
    {
        this.renderDispatcher.kill();
    }

    /**
     * Drops both the local rebuild queue and the dispatcher's pending work.
     */
    private void stopChunkUpdates()
    {
        this.chunksToUpdate.clear();
        this.renderDispatcher.stopChunkUpdates();
    }

    /**
     * Draws world effects, debug outlines, the entities in each visible section and then tile
     * entities, all relative to the interpolated camera origin.
     */
    private void renderEntities(EntityClient renderViewEntity, float partialTicks)
    {
        if (this.renderEntitiesStartupCounter > 0)
        {
            --this.renderEntitiesStartupCounter;
            return;
        }

        double viewX = renderViewEntity.prevX + (renderViewEntity.posX - renderViewEntity.prevX) * (double)partialTicks;
        double viewY = renderViewEntity.prevY + (renderViewEntity.posY - renderViewEntity.prevY) * (double)partialTicks;
        double viewZ = renderViewEntity.prevZ + (renderViewEntity.posZ - renderViewEntity.prevZ) * (double)partialTicks;
        // RenderManager keeps the view entity and interpolated position in static state read by
        // its render calls.
        RenderManager.cacheActiveRenderInfo(this.gm.getRenderViewEntity(), this.gm, partialTicks);
        this.countEntitiesTotal = 0;
        this.countEntitiesRendered = 0;
        this.countEntitiesHidden = 0;
        EntityClient entity = this.gm.getRenderViewEntity();
        double originX = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * (double)partialTicks;
        double originY = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partialTicks;
        double originZ = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * (double)partialTicks;
        RenderManager.posX = originX;
        RenderManager.posY = originY;
        RenderManager.posZ = originZ;
        List<EntityClient> list = this.gm.getEntities();
        this.countEntitiesTotal = list.size();

        DrawBuf.origin((float)originX, (float)originY, (float)originZ);

        // World effects are drawn on every frame with no frustum or distance test.
        for (int i = 0; i < this.theWorld.effects.size(); ++i)
        {
            EntityClient fx = this.theWorld.effects.get(i);
            ++countEntitiesRendered;
            RenderManager.renderEntity(fx, partialTicks);
        }

        DrawBuf.noOrigin();

        // Debug overlays draw with depth test always passing, so they show through blocks.
        if(this.gm.tileOverlay || (this.gm.isDm && !this.gm.charEditor && (this.gm.showInfo || this.gm.connectPos != null)))
        {
            Draw.depthAlways();
            Draw.enableBlend();
            Draw.blendDepthOverlay();
            Draw.lineWidth(2.0F);
            Draw.depthMask(false);
            
            if(this.gm.tileOverlay)
            {
                List<TileEntityClient> tileList = this.gm.getTiles();

                for(int j = 0; j < tileList.size(); ++j)
                {
                    TileEntityClient te = tileList.get(j);
                    BoundingBox bb = new BoundingBox(te.getPos(), te.getPos().add(1, 1, 1));
                    
                    if(Frustum.isInFrustum(bb))
                    {
                        // Tile outlines use the tile's colour with alpha 0xdf.
                        drawOutlinedBoundingBox(bb.offset(-viewX, -viewY, -viewZ), 0xdf000000 | te.getColor());
                    }
                }
            }
            
            if (this.gm.isDm && !this.gm.charEditor && (this.gm.showInfo || gm.connectPos != null))
            {
                Map<LocalPos, LocalPos> connections = this.gm.toSender;

                // Each pair in toSender is drawn from its key block to its value block.
                for (Map.Entry<LocalPos, LocalPos> entry : connections.entrySet())
                {
                    LocalPos tx = entry.getKey();
                    LocalPos rx = entry.getValue();
                    renderConnection(tx, rx, -536936193, -viewX, -viewY, -viewZ);
                }

                if (this.gm.connectPos != null)
                {
                    renderSelection(gm.connectPos, -viewX, -viewY, -viewZ);
                }
            }
            
            Draw.depthMask(true);
            Draw.lineWidth(1.0F);
            Draw.depthNormal();
            Draw.enableDepth();
        }
        
        if (this.gm.renderOutlines && this.gm.player != null)
        {
            Draw.depthAlways();
            Draw.enableBlend();
            Draw.blendDepthOverlay();
            Draw.lineWidth(2.0F);
            Draw.depthMask(false);
            
            for(int j = 0; j < list.size(); ++j)
            {
                EntityClient candidate = list.get(j);

                // Outlines every living entity in the frustum, plus entities flagged to skip the
                // frustum and the player's mount; the camera entity itself only in third person.
                if ((candidate != gm.getRenderViewEntity() || this.gm.thirdPersonView != 0) && candidate instanceof LivingClient && (candidate.noFrustumCheck || Frustum.isInFrustum(candidate.getEntityBoundingBox()) || candidate.passenger == this.gm.player))
                {
                    drawOutlinedBoundingBox(candidate.getEntityBoundingBox().offset(-viewX, -viewY, -viewZ), 0xdf000000 | ((LivingClient)candidate).getColor());
                }
            }
            
            Draw.depthMask(true);
            Draw.lineWidth(1.0F);
            Draw.depthNormal();
            Draw.enableDepth();
        }
        
        DrawBuf.origin((float)originX, (float)originY, (float)originZ);

        for (RenderInfo info : this.renderInfos)
        {
            ChunkClient chunk = gm.getChunk(info.chunk.getPosition().getX() >> 4, info.chunk.getPosition().getZ() >> 4);
            // Takes the entity list of the section's 16-block layer, with the index clamped to
            // 0..31.
            InheritanceMultiMap<EntityClient> entities = chunk.getEntities()[ExtMath.clampi(info.chunk.getPosition().getY() / 16, 0, 31)];

            if (!entities.isEmpty())
            {
                Iterator<EntityClient> iterator = entities.iterator();

                while (iterator.hasNext())
                {
                    EntityClient other = iterator.next();
                    boolean show = RenderManager.shouldRender(other, viewX, viewY, viewZ) || other.passenger == this.gm.player;

                    // Entities outside y ±1536 skip the loaded check, which would fail there.
                    if (show && ((other.posY < -1536.0 || other.posY >= 1536.0) || theWorld.isBlockLoaded(new LocalPos(other.posX, other.posY, other.posZ))))
                    {
                        // The camera's own entity in first person gets only its box drawn, not its
                        // model.
                        if (other == this.gm.getRenderViewEntity() && this.gm.thirdPersonView == 0)
                        {
                            RenderManager.renderBox(other, partialTicks);
                        }
                        else
                        {
                            ++this.countEntitiesRendered;
                            RenderManager.renderEntity(other, partialTicks);
                        }
                    }
                }
            }
        }

        // Tile entities come from each visible section's compiled data, so they appear only after
        // the section has compiled.
        for (RenderInfo info : this.renderInfos)
        {
            List<TileEntityClient> tiles = info.chunk.getCompiledChunk().getTileEntities();

            if (!tiles.isEmpty())
            {
                for (TileEntityClient tile : tiles)
                {
                    SpecialRenderer.renderTile(this.theWorld, tile, partialTicks);
                }
            }
        }

        DrawBuf.noOrigin();
    }

    /**
     * Debug line: sections with non-empty compiled data against the grid size, the chunk update
     * count, the render distance and the dispatcher's own info.
     */
    public String getRenderInfo()
    {
        int total = this.viewFrustum.getRenderAmount();
        int used = 0;

        for (RenderInfo info : this.renderInfos)
        {
            CompiledChunk chk = info.chunk.compiledChunk;

            if (chk != CompiledChunk.DUMMY && !chk.isEmpty())
            {
                ++used;
            }
        }

        return String.format("Chunks: %d/%d (%d Chunk-Update%s) D: %d, %s", Integer.valueOf(used), Integer.valueOf(total), Integer.valueOf(this.gm.chunksUpdated), this.gm.chunksUpdated != 1 ? "s" : "", Integer.valueOf(this.renderDistanceChunks), this.renderDispatcher.getDebugInfo());
    }

    /**
     * Reads and resets ModelRenderer's static counters, so each call reports the work since the
     * previous call; compile time is scaled by 1e-6 for the ms figure.
     */
    public String getDebugInfoEntities()
    {
        int compiled = ModelRenderer.compiledVbos;
        ModelRenderer.compiledVbos = 0;
        float time = (float)(ModelRenderer.compileTime / 1000L) * 0.001F;
        ModelRenderer.compileTime = 0L;
        return "R: " + this.countEntitiesRendered + ", V: " + this.countEntitiesHidden + ", I: " + (this.countEntitiesTotal - this.countEntitiesHidden - this.countEntitiesRendered) + ", B: " + compiled + " (" + String.format("%.3f", Float.valueOf(time)) + " ms)";
    }

    /**
     * Returns the side whose direction vector has the largest dot product with (x, y, z); e.g.
     * (0.2, -0.9, 0.3) gives DOWN.
     */
    private static Side getFacingFromVector(float x, float y, float z)
    {
        Side face = Side.NORTH;
        float best = Float.MIN_VALUE;

        for (Side dir : Side.values())
        {
            Vec3i direction = dir.getDirVector();
            float dot = x * (float)direction.getX() + y * (float)direction.getY() + z * (float)direction.getZ();

            if (dot > best)
            {
                best = dot;
                face = dir;
            }
        }

        return face;
    }

    /**
     * Keeps the section grid centred, rebuilds the visible set by flood fill when anything
     * changed, and splits needed rebuilds between immediate and queued.
     */
    private void setupTerrain(EntityClient viewEntity, double partialTicks, int frameCount, boolean noclip)
    {
        // A changed render distance rebuilds the whole grid first.
        if (this.gm.renderDistance != this.renderDistanceChunks)
        {
            this.loadRenderers();
        }

        double dx = viewEntity.posX - this.frustumUpdatePosX;
        double dy = viewEntity.posY - this.frustumUpdatePosY;
        double dz = viewEntity.posZ - this.frustumUpdatePosZ;
        // The old vertical chunk coordinate is kept for the check at the end.
        int prev = this.frustumUpdatePosChunkY;

        // Recentres when the camera enters another chunk or has moved more than 4 blocks (16 = 4²)
        // since the last recentre.
        if (this.frustumUpdatePosChunkX != viewEntity.chunkCoordX || this.frustumUpdatePosChunkY != viewEntity.chunkCoordY || this.frustumUpdatePosChunkZ != viewEntity.chunkCoordZ || dx * dx + dy * dy + dz * dz > 16.0D)
        {
            this.frustumUpdatePosX = viewEntity.posX;
            this.frustumUpdatePosY = viewEntity.posY;
            this.frustumUpdatePosZ = viewEntity.posZ;
            this.frustumUpdatePosChunkX = viewEntity.chunkCoordX;
            this.frustumUpdatePosChunkY = viewEntity.chunkCoordY;
            this.frustumUpdatePosChunkZ = viewEntity.chunkCoordZ;
            this.viewFrustum.updateChunkPositions(viewEntity.posX, viewEntity.posY, viewEntity.posZ);
        }

        double viewX = viewEntity.lastTickPosX + (viewEntity.posX - viewEntity.lastTickPosX) * partialTicks;
        double viewY = viewEntity.lastTickPosY + (viewEntity.posY - viewEntity.lastTickPosY) * partialTicks;
        double viewZ = viewEntity.lastTickPosZ + (viewEntity.posZ - viewEntity.lastTickPosZ) * partialTicks;
        this.initialize(viewX, viewY, viewZ);
        LocalPos eyePos = new LocalPos(viewX, viewY + (double)viewEntity.getEyeHeight(), viewZ);
        RenderChunk eyeChunk = this.viewFrustum.getRender(eyePos);
        // Block corner of the camera's section; each axis is floored, e.g. x = -3 gives
        // floor(-0.1875)·16 = -16.
        LocalPos sectionPos = new LocalPos(ExtMath.floord(viewX / 16.0D) * 16, ExtMath.floord(viewY / 16.0D) * 16, ExtMath.floord(viewZ / 16.0D) * 16);
        // Any camera movement or rotation, or any pending rebuild, forces a new flood fill.
        this.displayListEntitiesDirty = this.displayListEntitiesDirty || !this.chunksToUpdate.isEmpty() || viewEntity.posX != this.lastViewEntityX || viewEntity.posY != this.lastViewEntityY || viewEntity.posZ != this.lastViewEntityZ || viewEntity.rotPitch != this.lastViewEntityPitch || viewEntity.rotYaw != this.lastViewEntityYaw;
        this.lastViewEntityX = viewEntity.posX;
        this.lastViewEntityY = viewEntity.posY;
        this.lastViewEntityZ = viewEntity.posZ;
        this.lastViewEntityPitch = viewEntity.rotPitch;
        this.lastViewEntityYaw = viewEntity.rotYaw;

        if (this.displayListEntitiesDirty)
        {
            this.displayListEntitiesDirty = false;
            this.renderInfos = new ArrayList<RenderInfo>();
            Queue<RenderInfo> queue = new LinkedList<RenderInfo>();

            boolean vision = true;
            // Without a section at the eye, the search starts from every grid position (16j + 8,
            // 16i + 8, 16k + 8) within the render distance whose section is in the frustum.
            if (eyeChunk == null)
            {
                for (int j = -this.renderDistanceChunks; j <= this.renderDistanceChunks; ++j)
                {
                    for (int k = -this.renderDistanceChunks; k <= this.renderDistanceChunks; ++k)
                    {
                        for (int i = -this.renderDistanceChunks; i <= this.renderDistanceChunks; ++i)
                        {
                            RenderChunk chunk = this.viewFrustum.getRender(new LocalPos((j << 4) + 8, (i << 4) + 8, (k << 4) + 8));

                            if (chunk != null && Frustum.isInFrustum(chunk.boundingBox))
                            {
                                chunk.setFrameIndex(frameCount);
                                queue.add(new RenderInfo(chunk, null, 0));
                            }
                        }
                    }
                }
            }
            else
            {
                boolean noVisibleFaces = false;
                RenderInfo rootInfo = new RenderInfo(eyeChunk, (Side)null, 0);
                // Sides of the camera's section reachable from the eye through non-opaque blocks.
                Set<Side> facings = this.getVisibleFacings(eyePos);

                // With a single open side, the side opposite the view direction is removed, which
                // can leave none.
                if (facings.size() == 1)
                {
                    Vec3f view = this.getViewVector(viewEntity, partialTicks);
                    Side away = getFacingFromVector(view.x, view.y, view.z).getOpposite();
                    facings.remove(away);
                }

                if (facings.isEmpty())
                {
                    noVisibleFaces = true;
                }
                
                // With no open side the fill is skipped and only the camera's own section is
                // drawn, unless in noclip.
                if (noVisibleFaces && !noclip)
                {
                    this.renderInfos.add(rootInfo);
                }
                else
                {
                    // In noclip with the eye inside an opaque block, vision is false, which turns
                    // off both occlusion tests so the fill reaches every section in the frustum.
                    if(noclip && this.theWorld.getState(eyePos).getBlock().isOpaque())
                    {
                        vision = false;
                    }
                    
                    eyeChunk.setFrameIndex(frameCount);
                    queue.add(rootInfo);
                }
            }

            // Breadth-first fill: each polled section is added, then every neighbour that passes
            // the tests is queued with the step direction recorded.
            while (!queue.isEmpty())
            {
                RenderInfo info = queue.poll();
                RenderChunk current = info.chunk;
                // Xray drops the entry-face test, so the section's visibility data doesn't block
                // the fill.
                Side cullFace = this.gm.xrayActive ? null : info.facing;
                LocalPos pos = current.getPosition();
                this.renderInfos.add(info);

                for (Side face : Side.values())
                {
                    RenderChunk neighbour = this.getRenderChunkOffset(sectionPos, current, face);

                    // A neighbour is taken only if the path hasn't already stepped the opposite
                    // way, the section lets sight pass from its entry face to this side, it is
                    // within render distance, it hasn't been visited this frame and it is in the
                    // frustum.
                    if ((!vision || !info.faces.contains(face.getOpposite())) && (!vision || cullFace == null || current.getCompiledChunk().isVisible(cullFace.getOpposite(), face)) && neighbour != null && neighbour.setFrameIndex(frameCount) && Frustum.isInFrustum(neighbour.boundingBox))
                    {
                        RenderInfo next = new RenderInfo(neighbour, face, info.counter + 1);
                        next.faces.addAll(info.faces);
                        next.faces.add(face);
                        queue.add(next);
                    }
                }
            }
        }

        // The dispatcher's queue is rebuilt from scratch; pending keeps the old local queue while
        // a new one is filled.
        this.renderDispatcher.clearChunkUpdates();
        Set<RenderChunk> pending = this.chunksToUpdate;
        this.chunksToUpdate = new LinkedHashSet<RenderChunk>();

        for (RenderInfo info : this.renderInfos)
        {
            RenderChunk chunk = info.chunk;

            if (chunk.isNeedsUpdate() || pending.contains(chunk))
            {
                this.displayListEntitiesDirty = true;

                // Sections whose corner is within 16 blocks of the camera section on every axis,
                // i.e. the 27 around and including it, are rebuilt at once; others are queued.
                if (this.isPositionInRenderChunk(sectionPos, info.chunk))
                {
                    this.renderDispatcher.updateChunkNow(chunk);
                    chunk.setNeedsUpdate(false);
                }
                else
                {
                    this.chunksToUpdate.add(chunk);
                }
            }
        }

        // Queued sections not visible this frame stay queued after the visible ones; the set
        // ignores those already re-added.
        this.chunksToUpdate.addAll(pending);

        // After the camera moves to another vertical section, every section in the grid is marked
        // for rebuild.
        if (prev != Integer.MIN_VALUE && viewEntity.chunkCoordY != prev)
        {
            for (int j = -this.renderDistanceChunks; j <= this.renderDistanceChunks; ++j)
            {
                for (int k = -this.renderDistanceChunks; k <= this.renderDistanceChunks; ++k)
                {
                    for (int i = -this.renderDistanceChunks; i <= this.renderDistanceChunks; ++i)
                    {
                        RenderChunk chunk = this.viewFrustum.getRender(new LocalPos((j << 4) + 8, (i << 4) + 8, (k << 4) + 8));

                        if(chunk != null)
                        {
                            chunk.setNeedsUpdate(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when each axis differs by at most 16; for 16-aligned corners that means offsets of -16,
     * 0 or 16.
     */
    private boolean isPositionInRenderChunk(LocalPos pos, RenderChunk renderChunkIn)
    {
        LocalPos origin = renderChunkIn.getPosition();
        return ExtMath.absi(pos.getX() - origin.getX()) > 16 ? false : (ExtMath.absi(pos.getY() - origin.getY()) > 16 ? false : ExtMath.absi(pos.getZ() - origin.getZ()) <= 16);
    }

    /**
     * Marks the opaque blocks of the 16×16×16 section containing pos in a VisGraph and asks which
     * sides are reachable from pos; the shifts floor negative coordinates too, e.g. -3 becomes
     * -16.
     */
    private Set<Side> getVisibleFacings(LocalPos pos)
    {
        VisGraph visgraph = new VisGraph();
        LocalPos base = new LocalPos(pos.getX() >> 4 << 4, pos.getY() >> 4 << 4, pos.getZ() >> 4 << 4);
        ChunkClient chunk = this.gm.getChunk(base.getX() >> 4, base.getZ() >> 4);

        for (MutablePos p : MutablePos.mutableArea(base, base.add(15, 15, 15)))
        {
            if (chunk.getBlock(p).isOpaque())
            {
                visgraph.setOpaque(p);
            }
        }

        return visgraph.getVisible(pos);
    }

    /**
     * Neighbour section across the given side, or null when its corner lies more than
     * renderDistanceChunks·16 blocks from the camera section on any axis.
     */
    private RenderChunk getRenderChunkOffset(LocalPos playerPos, RenderChunk renderChunkBase, Side facing)
    {
        LocalPos offset = renderChunkBase.getBlockPosOffset16(facing);
        return ExtMath.absi(playerPos.getX() - offset.getX()) > this.renderDistanceChunks * 16 ? null : (ExtMath.absi(playerPos.getY() - offset.getY()) > this.renderDistanceChunks * 16 ? null : (ExtMath.absi(playerPos.getZ() - offset.getZ()) > this.renderDistanceChunks * 16 ? null : this.viewFrustum.getRender(offset)));
    }

    /**
     * Interpolated look vector; 0.017453292 is π/180, and front-view mode flips the pitch by 180
     * as the camera does.
     */
    private Vec3f getViewVector(EntityClient entityIn, double partialTicks)
    {
        float pitch = (float)(entityIn.prevPitch + (entityIn.rotPitch - entityIn.prevPitch) * partialTicks);
        float yaw = (float)(entityIn.prevYaw + (entityIn.rotYaw - entityIn.prevYaw) * partialTicks);

        if (Client.CLIENT.thirdPersonView == 2)
        {
            pitch += 180.0F;
        }

        float cosYaw = ExtMath.cos(-yaw * 0.017453292F - (float)Math.PI);
        float sinYaw = ExtMath.sin(-yaw * 0.017453292F - (float)Math.PI);
        float cosPitch = -ExtMath.cos(-pitch * 0.017453292F);
        float sinPitch = ExtMath.sin(-pitch * 0.017453292F);
        return new Vec3f(sinYaw * cosPitch, sinPitch, cosYaw * cosPitch);
    }

    /**
     * Draws every visible section with a non-empty layer in one call, offset by the camera
     * position, and returns how many were included.
     */
    private int renderChunks(float partial)
    {
        int draws = 0;
        int size = this.renderInfos.size();

        for(int i = 0; i < size; ++i)
        {
            RenderChunk chunk = this.renderInfos.get(i).chunk;

            if (!chunk.getCompiledChunk().isLayerEmpty())
            {
                ++draws;
                this.renderChunks.add(chunk);
            }
        }

        DrawBuf.draw(this.viewEntityX, this.viewEntityY, this.viewEntityZ, (Iterable)this.renderChunks, 4, Shader.LIGHTING, "atlas/blocks");
        this.renderChunks.clear();
        return draws;
    }

    /**
     * Uploads the lighting shader uniforms for this frame: clip planes, screen size, ambient
     * colours, light flags, camera eye position, time and the block atlas size in 16-pixel tiles.
     */
    private void setShaderParams(float partial)
    {
        Draw.beginShader(Shader.LIGHTING.getProgram());
        Draw.vec1(Shader.lighting_clip_near, this.getNearPlane());
        Draw.vec1(Shader.lighting_clip_far, this.getFarPlane());
        Draw.vec2(Shader.screen, (float)this.gm.fbRawX, (float)this.gm.fbRawY);
        Draw.vec3(Shader.sun_ambient, this.sunColorRed, this.sunColorGreen, this.sunColorBlue);
        Draw.vec3(Shader.moon_ambient, this.moonColorRed, this.moonColorGreen, this.moonColorBlue);
        Draw.boolv(Shader.sky_light, this.skyLight);
        Draw.boolv(Shader.moon_light, this.moonLight);
        Draw.vec3(Shader.cam_pos, (float)this.viewEntityX, (float)this.viewEntityY + this.gm.player.getEyeHeight(), (float)this.viewEntityZ);
        Draw.vec1(Shader.time, (float)Log.ftime());
        float res = 16.0F;
        Draw.vec2(Shader.tex_mul, (float)this.gm.getTextureMapBlocks().getWidth() / res, (float)this.gm.getTextureMapBlocks().getHeight() / res);
        Draw.endShader();
    }

    /**
     * Uploads the fog colour and the setupFog values to the post shader used by the fullscreen
     * pass.
     */
    private void setPostParams()
    {
        Draw.beginShader(Shader.POST.getProgram());
        Draw.vec1(Shader.post_clip_near, this.getNearPlane());
        Draw.vec1(Shader.post_clip_far, this.getFarPlane());
        Draw.vec3(Shader.fog_color, this.fogColorRed, this.fogColorGreen, this.fogColorBlue);
        Draw.vec1(Shader.fog_start, this.fogStart);
        Draw.vec1(Shader.fog_end, this.fogEnd);
        Draw.vec1(Shader.fog_density, this.fogDensity);
        Draw.vec1(Shader.fog_intensity, this.fogIntensity);
        Draw.boolv(Shader.fog_exponential, this.fogExponential);
        Draw.endShader();
    }

    /**
     * Draws a box of half-size 100 around the camera from 10 quads, each a face at y = -100 turned
     * into place: the bottom and the half of each side across from the top are solid fog, the top
     * is sky, and the other side halves shade from fog at the middle line to sky at their outer
     * edge.
     */
    private void renderSkyBox(Vec3 sky, float vis)
    {
        DrawBuf rb = DrawBuf.getBuffer();
        Vec3f sc = new Vec3f((float)sky.x, (float)sky.y, (float)sky.z);
        Vec3f fc = new Vec3f(this.fogColorRed, this.fogColorGreen, this.fogColorBlue);

        for(int dir = 0; dir < 10; ++dir)
        {
            DrawBuf.push();
            Vec3f c00 = sc;
            Vec3f c01 = sc;
            Vec3f c10 = sc;
            Vec3f c11 = sc;
            double x00 = -100.0D;
            double z00 = -100.0D;
            double x01 = -100.0D;
            double z01 = 100.0D;
            double x10 = 100.0D;
            double z10 = -100.0D;
            double x11 = 100.0D;
            double z11 = 100.0D;

            switch(dir)
            {
                case 0:
                    // Case 0, the bottom face, is drawn without rotation.
                    c00 = c01 = c10 = c11 = fc;
                    break;
                case 1:
                    c00 = c01 = c10 = c11 = fc;
                    // Cases 1, 2, 4 and 5 cover one half of a side (local z or x of 0..±100) in
                    // solid fog.
                    z10 = 0.0D;
                    z00 = 0.0D;
                    DrawBuf.rotateX(90.0F);
                    break;
                case 2:
                    c00 = c01 = c10 = c11 = fc;
                    z11 = 0.0D;
                    z01 = 0.0D;
                    DrawBuf.rotateX(-90.0F);
                    break;
                case 3:
                    // Case 3 turns the face over to form the top, keeping the sky colour.
                    DrawBuf.rotateX(180.0F);
                    break;
                case 4:
                    c00 = c01 = c10 = c11 = fc;
                    x11 = 0.0D;
                    x10 = 0.0D;
                    DrawBuf.rotateZ(90.0F);
                    break;
                case 5:
                    c00 = c01 = c10 = c11 = fc;
                    x01 = 0.0D;
                    x00 = 0.0D;
                    DrawBuf.rotateZ(-90.0F);
                    break;
                case 6:
                    // Cases 6 to 9 cover the other half of each side; the corners on the middle
                    // line take the fog colour and the outer ones the sky colour.
                    c01 = c11 = fc;
                    z11 = 0.0D;
                    z01 = 0.0D;
                    DrawBuf.rotateX(90.0F);
                    break;
                case 7:
                    c00 = c10 = fc;
                    z10 = 0.0D;
                    z00 = 0.0D;
                    DrawBuf.rotateX(-90.0F);
                    break;
                case 8:
                    c00 = c01 = fc;
                    x01 = 0.0D;
                    x00 = 0.0D;
                    DrawBuf.rotateZ(90.0F);
                    break;
                case 9:
                    c10 = c11 = fc;
                    x11 = 0.0D;
                    x10 = 0.0D;
                    DrawBuf.rotateZ(-90.0F);
                    break;
            }

            rb.begin();
            rb.put(x00, -100.0D, z00, c00.x, c00.y, c00.z, vis);
            rb.put(x01, -100.0D, z01, c01.x, c01.y, c01.z, vis);
            rb.put(x11, -100.0D, z11, c11.x, c11.y, c11.z, vis);
            rb.put(x11, -100.0D, z11, c11.x, c11.y, c11.z, vis);
            rb.put(x10, -100.0D, z10, c10.x, c10.y, c10.z, vis);
            rb.put(x00, -100.0D, z00, c00.x, c00.y, c00.z, vis);
            rb.draw(4, Shader.TEXTURED, null);
            DrawBuf.pop();
        }
    }

    /**
     * Draws the sky box, the sunrise or sunset glow, the sun, the moons and two star layers; it
     * draws nothing for dimensions whose sky colour is -1.
     */
    private void renderSky(float partialTicks)
    {
        if (this.gm.world.dimension.getSkyColor() != -1)
        {
            Vec3 sky = this.getSkyColor(this.gm.getRenderViewEntity(), partialTicks);
            // Sky box opacity falls with world fog or nearness to the coordinate limit.
            float vis = 1.0F - Math.max(this.theWorld.getFogStrength(), this.getFogFactor());
            Draw.depthMask(false);
            Draw.enableBlend();
            Draw.blendDepthOverlay();
            this.renderSkyBox(sky, vis);
            DrawBuf rb = DrawBuf.getBuffer();
            // The glow exists only in daylight dimensions and only while |cos(phase)| ≤ 0.4.
            float[] rise = this.theWorld.dimension.hasDaylight() ? calcSunriseSunsetColors(this.getDayPhase(partialTicks), partialTicks) : null;
            float riseRed, riseGreen, riseBlue;

            if (rise != null)
            {
                DrawBuf.push();
                DrawBuf.rotateX(90.0F);
                // The glow fan is turned to the side of the sky given by the sign of sin(phase).
                DrawBuf.rotateZ(ExtMath.sin(this.getDayPhase(partialTicks)) < 0.0F ? 180.0F : 0.0F);
                DrawBuf.rotateZ(90.0F);
                riseRed = rise[0];
                riseGreen = rise[1];
                riseBlue = rise[2];
                vis = 1.0F - this.getSpaceFactor();
                rb.begin();
                // Fan centre with the glow alpha; the 17 rim points at radius 120 have alpha 0,
                // the last repeating the first to close the fan.
                rb.put(0.0D, 100.0D, 0.0D, riseRed, riseGreen, riseBlue, rise[3] * vis);

                for (int step = 0; step <= 16; ++step)
                {
                    float angle = (float)step * (float)Math.PI * 2.0F / 16.0F;
                    float x = ExtMath.sin(angle);
                    float y = ExtMath.cos(angle);
                    rb.put((double)(x * 120.0F), (double)(y * 120.0F), (double)(-y * 40.0F * rise[3]), rise[0], rise[1], rise[2], 0.0F);
                }

                rb.draw(6, Shader.TEXTURED, null);
                DrawBuf.pop();
            }
            
            Draw.blendFlatOverlay();
            DrawBuf.push();
            // Sun, moons and stars fade with rain or fog, whichever is stronger.
            float fade = 1.0F - Math.max(this.theWorld.getRainStrength(), this.theWorld.getFogStrength());
            DrawBuf.rotateY(-90.0F);
            // Turning by the celestial angle moves the sun (y = +100) and the moons (y = -100) on
            // opposite sides of the sky.
            DrawBuf.rotateX(this.getCelestialAngle(partialTicks));
            vis = 30.0F;

            if (this.gm.world.dimension.getSunColor() != -1)
            {
                Vec3 ncolor = new Vec3(this.gm.world.dimension.getSunColor());
                // Scales the colour by 1/max(channel) so the brightest channel is 1; e.g. a colour
                // with channels 0.5, 0.25, 0.25 becomes 1, 0.5, 0.5.
                float mul = Math.min(1.0F / (float)ncolor.x, Math.min(1.0F / (float)ncolor.y, 1.0F / (float)ncolor.z));
                rb.begin();
                rb.put(-vis, 100.0D, -vis, 0.0D, 0.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.put(vis, 100.0D, -vis, 1.0D, 0.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.put(vis, 100.0D, vis, 1.0D, 1.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.put(vis, 100.0D, vis, 1.0D, 1.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.put(-vis, 100.0D, vis, 0.0D, 1.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.put(-vis, 100.0D, -vis, 0.0D, 0.0D, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                rb.draw(4, Shader.TEXTURED, Textures.sun);
            }
            
            if (this.gm.world.dimension.getMoonColors().length > 0)
            {
                float size = 20.0F;
                float u1, v1, u2, v2;
                int[] colors = this.gm.world.dimension.getMoonColors();
                int mx = 0;
                int mz = 0;
                
                for (int z = 0; z < colors.length; ++z)
                {
                    Vec3 ncolor = new Vec3(colors[z]);
                    float mul = Math.min(1.0F / (float)ncolor.x, Math.min(1.0F / (float)ncolor.y, 1.0F / (float)ncolor.z));
                    // The seed is (dimension seed + index) XOR (index << 12), giving each moon its
                    // own fixed sequence.
                    this.seededRng.setSeed(this.gm.world.dimension.getSeed() + (long) z ^ (long) z << 12);
                    // Phase 0..7 is the orbit count per rotation period plus a fixed random
                    // offset, mod 8; e.g. phase 5 uses tile column 1 and row 1 of a 4×2 texture, u
                    // 0.25..0.5 and v 0.5..1.
                    int phase = (int)((this.gm.world.dimension.hasOrbitRotation() ? this.gm.world.getOrbit() / this.gm.world.dimension.getRotationalPeriod() % 8L + 8L : 0L) + (long) this.seededRng.zrange(8)) % 8;
                    int tx = phase % 4;
                    int ty = (phase / 4) % 2;
                    u1 = ((float)(tx + 0) / 4.0F);
                    v1 = ((float)(ty + 0) / 2.0F);
                    u2 = ((float)(tx + 1) / 4.0F);
                    v2 = ((float)(ty + 1) / 2.0F);
                    
                    rb.begin();
                    rb.put(-size + mx, -100.0D, size + mz, u2, v2, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    rb.put(size + mx, -100.0D, size + mz, u1, v2, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    rb.put(size + mx, -100.0D, -size + mz, u1, v1, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    rb.put(size + mx, -100.0D, -size + mz, u1, v1, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    rb.put(-size + mx, -100.0D, -size + mz, u2, v1, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    rb.put(-size + mx, -100.0D, size + mz, u2, v2, (float)ncolor.x * mul, (float)ncolor.y * mul, (float)ncolor.z * mul, fade);
                    // A set high bit in the colour selects the planet texture instead of the moon
                    // texture.
                    rb.draw(4, Shader.TEXTURED, (colors[z] & 0x80000000) != 0 ? Textures.planet_phases : Textures.moon_phases);
        
                    // The first moon is centred; each later one is moved by random offsets within
                    // ±60 and ±80.
                    mx = this.seededRng.range(-60, 60);
                    mz = this.seededRng.range(-80, 80);
                }
            }

            // riseGreen is reused here as the star layer's brightness.
            riseGreen = this.getStarBrightness(partialTicks) * fade;

            if (riseGreen > 0.0F)
            {
                int stars = theWorld.dimension.getStarColor(theWorld.getRotation());

                // A star colour of -1 draws grey stars at the brightness; otherwise the colour is
                // used and the brightness becomes alpha.
                if (stars == -1)
                {
                    this.renderStars(this.theWorld.dimension.getSeed() ^ 10842L, 1500, 0.15F, 0.25F, riseGreen, riseGreen, riseGreen, riseGreen);
                }
                else
                {
                    Vec3 color = new Vec3(stars);
                    this.renderStars(this.theWorld.dimension.getSeed() ^ 10842L, 1500, 0.15F, 0.25F, (float)color.x, (float)color.y, (float)color.z, riseGreen);
                }
            }
            
            riseGreen = this.getDeepStarBrightness(partialTicks) * fade;

            if (riseGreen > 0.0F)
            {
                int stars = theWorld.dimension.getDeepStarColor(theWorld.getRotation());

                if (stars == -1)
                {
                    this.renderStars(this.theWorld.dimension.getSeed() ^ 1499557737L, 5000, 0.025F, 0.15F, riseGreen, riseGreen, riseGreen, riseGreen);
                }
                else
                {
                    Vec3 color = new Vec3(stars);
                    this.renderStars(this.theWorld.dimension.getSeed() ^ 1499557737L, 5000, 0.025F, 0.15F, (float)color.x, (float)color.y, (float)color.z, riseGreen);
                }
            }
            
            Draw.disableBlend();
            DrawBuf.pop();
            Draw.depthMask(true);
        }
    }

    /**
     * Draws an 8×8 grid of cloud cells, 8 texels each, scaled by 12, so the layer spans 768
     * blocks, scrolling with time and the camera's position.
     */
    private void renderClouds(float alpha, float partialTicks)
    {
        DrawBuf.minAlpha(0.003921569F);
        Draw.disableCull();
        float viewY = (float)(this.gm.getRenderViewEntity().lastTickPosY + (this.gm.getRenderViewEntity().posY - this.gm.getRenderViewEntity().lastTickPosY) * (double)partialTicks);
        DrawBuf buf = DrawBuf.getBuffer();
        float cloudScale = 12.0F;
        float cloudThickness = 4.0F;
        double time = (double)this.cloudTickCounter + (double)partialTicks;
        // Texture coordinates from the camera position plus a drift of 0.03 blocks per tick along
        // x, in cloud-scale units.
        double u = (this.gm.getRenderViewEntity().prevX + (this.gm.getRenderViewEntity().posX - this.gm.getRenderViewEntity().prevX) * (double)partialTicks + time * (double)0.03F) / (double)cloudScale;
        double v = (this.gm.getRenderViewEntity().prevZ + (this.gm.getRenderViewEntity().posZ - this.gm.getRenderViewEntity().prevZ) * (double)partialTicks) / (double)cloudScale + (double)0.33F;
        // Bottom of the cloud layer relative to the eye; positive means the clouds are above.
        float height = this.theWorld.dimension.getCloudHeight() - viewY + 0.33F;
        // Subtracting whole multiples of 2048 keeps u and v in 0..2048.
        int tileX = ExtMath.floord(u / 2048.0D);
        int tileZ = ExtMath.floord(v / 2048.0D);
        u = u - (double)(tileX * 2048);
        v = v - (double)(tileZ * 2048);
        String tex = "world/" + this.gm.world.dimension.getCloudTexture();
        Draw.enableBlend();
        Draw.blendDepthOverlay();
        Vec3 color = this.getCloudColor(this.gm.getRenderViewEntity(), partialTicks);
        float cr = (float)color.x;
        float cg = (float)color.y;
        float cb = (float)color.z;
        // Face shading: sides at 0.9, the bottom at 0.7, z-side faces at 0.8, the top at full
        // colour.
        float sideR = cr * 0.9F;
        float sideG = cg * 0.9F;
        float sideB = cb * 0.9F;
        float bottomR = cr * 0.7F;
        float bottomG = cg * 0.7F;
        float bottomB = cb * 0.7F;
        float edgeR = cr * 0.8F;
        float edgeG = cg * 0.8F;
        float edgeB = cb * 0.8F;

        float texScale = 0.00390625F;
        // The whole part of u and v shifts the texture by whole texels of 1/256; the fraction
        // shifts the geometry, so the clouds slide smoothly.
        float offU = (float)ExtMath.floord(u) * 0.00390625F;
        float offV = (float)ExtMath.floord(v) * 0.00390625F;
        float fracU = (float)(u - (double)((float)ExtMath.floord(u)));
        float fracV = (float)(v - (double)((float)ExtMath.floord(v)));
        int cellSize = 8;
        int thickness = 4;
        float eps = 9.765625E-4F;
        DrawBuf.scale(cloudScale, 1.0F, cloudScale);
        
        // Pass 0 writes depth only and pass 1 colour, so only the nearest cloud surface per pixel
        // is blended.
        for (int pass = 0; pass < 2; ++pass)
        {
            if (pass == 0)
            {
                Draw.colorMask(false);
            }
            else
            {
                Draw.colorMask(true);
            }
            
            for (int cx = -3; cx <= 4; ++cx)
            {
                for (int cz = -3; cz <= 4; ++cz)
                {
                    buf.begin();
                    float cellX = (float)(cx * 8);
                    float cellZ = (float)(cz * 8);
                    float x0 = cellX - fracU;
                    float z0 = cellZ - fracV;
                    
                    // The bottom is drawn unless the layer is more than 5 below the eye, the top
                    // unless it is more than 5 above.
                    if (height > -5.0F)
                    {
                        buf.put(x0 + 0.0F, height + 0.0F, z0 + 8.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                        buf.put(x0 + 8.0F, height + 0.0F, z0 + 8.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                        buf.put(x0 + 8.0F, height + 0.0F, z0 + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                        buf.put(x0 + 8.0F, height + 0.0F, z0 + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                        buf.put(x0 + 0.0F, height + 0.0F, z0 + 0.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                        buf.put(x0 + 0.0F, height + 0.0F, z0 + 8.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, bottomR, bottomG, bottomB, alpha);
                    }
        
                    if (height <= 5.0F)
                    {
                        buf.put(x0 + 0.0F, height + 4.0F - 9.765625E-4F, z0 + 8.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                        buf.put(x0 + 8.0F, height + 4.0F - 9.765625E-4F, z0 + 8.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                        buf.put(x0 + 8.0F, height + 4.0F - 9.765625E-4F, z0 + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                        buf.put(x0 + 8.0F, height + 4.0F - 9.765625E-4F, z0 + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                        buf.put(x0 + 0.0F, height + 4.0F - 9.765625E-4F, z0 + 0.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                        buf.put(x0 + 0.0F, height + 4.0F - 9.765625E-4F, z0 + 8.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, cr, cg, cb, alpha);
                    }
                    
                    // One x-facing strip per texel column; cells from cx = 0 up get the faces on
                    // one side of each column and cells up to cx = 1 the faces on the other.
                    if (cx > -1)
                    {
                        
                        for (int seg = 0; seg < 8; ++seg)
                        {
                            buf.put(x0 + (float)seg + 0.0F, height + 0.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 0.0F, height + 4.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 0.0F, height + 4.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 0.0F, height + 4.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 0.0F, height + 0.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 0.0F, height + 0.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                        }
                    }
        
                    if (cx <= 1)
                    {
                        for (int seg = 0; seg < 8; ++seg)
                        {
                            // Faces on the far side of a column are pulled in by 1/1024 so they
                            // don't coincide with the neighbour's near face.
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 0.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 4.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 4.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 4.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 0.0F, z0 + 0.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 0.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                            buf.put(x0 + (float)seg + 1.0F - 9.765625E-4F, height + 0.0F, z0 + 8.0F, (cellX + (float)seg + 0.5F) * 0.00390625F + offU, (cellZ + 8.0F) * 0.00390625F + offV, sideR, sideG, sideB, alpha);
                        }
                    }
        
                    if (cz > -1)
                    {
                        for (int seg = 0; seg < 8; ++seg)
                        {
                            buf.put(x0 + 0.0F, height + 4.0F, z0 + (float)seg + 0.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 4.0F, z0 + (float)seg + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 0.0F, z0 + (float)seg + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 0.0F, z0 + (float)seg + 0.0F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 0.0F, height + 0.0F, z0 + (float)seg + 0.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 0.0F, height + 4.0F, z0 + (float)seg + 0.0F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                        }
                    }
        
                    if (cz <= 1)
                    {
                        for (int seg = 0; seg < 8; ++seg)
                        {
                            buf.put(x0 + 0.0F, height + 4.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 4.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 0.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 8.0F, height + 0.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 8.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 0.0F, height + 0.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                            buf.put(x0 + 0.0F, height + 4.0F, z0 + (float)seg + 1.0F - 9.765625E-4F, (cellX + 0.0F) * 0.00390625F + offU, (cellZ + (float)seg + 0.5F) * 0.00390625F + offV, edgeR, edgeG, edgeB, alpha);
                        }
                    }
        
                    buf.draw(4, Shader.TEXTURED, tex);
                }
            }
        }

        Draw.disableBlend();
        Draw.enableCull();
        DrawBuf.minAlpha(0.1F);
    }

    /**
     * Uploads finished meshes until the deadline, then hands queued sections to the dispatcher for
     * background rebuilding.
     */
    private void updateChunks(long finishTimeNano)
    {
        // Any upload marks the visible set dirty, so the next setupTerrain sees the new compiled
        // data.
        this.displayListEntitiesDirty |= this.renderDispatcher.runChunkUploads(finishTimeNano);

        if (!this.chunksToUpdate.isEmpty())
        {
            Iterator<RenderChunk> iterator = this.chunksToUpdate.iterator();

            while (iterator.hasNext())
            {
                RenderChunk chunk = iterator.next();

                // A refused section stops the loop and stays queued for the next frame.
                if (!this.renderDispatcher.updateChunkLater(chunk))
                {
                    break;
                }

                chunk.setNeedsUpdate(false);
                iterator.remove();
                // The deadline is checked only after a section has been accepted, so at least one
                // is submitted if the dispatcher accepts it.
                long timeLeft = finishTimeNano - System.nanoTime();

                if (timeLeft < 0L)
                {
                    break;
                }
            }
        }
    }

    /**
     * Outlines the pointed block's current bounds, grown by 0.002 so the lines sit just outside
     * its faces, relative to the interpolated player position; entity hits get no box.
     */
    private void drawSelectionBox(LivingClient player, HitPositionClient movingObjectPositionIn, float partialTicks)
    {
        if (movingObjectPositionIn.type == HitPositionClient.ObjectType.BLOCK)
        {
            Draw.enableBlend();
            Draw.blendDepthOverlay();
            Draw.lineWidth(2.0F);
            Draw.depthMask(false);
            float expand = 0.002F;
            LocalPos pos = movingObjectPositionIn.block;
            BlockClient block = this.theWorld.getState(pos).getBlock();

            if (block != BlockMapping.air)
            {
                block.setBounds(this.theWorld, pos);
                double playerX = player.lastTickPosX + (player.posX - player.lastTickPosX) * (double)partialTicks;
                double playerY = player.lastTickPosY + (player.posY - player.lastTickPosY) * (double)partialTicks;
                double playerZ = player.lastTickPosZ + (player.posZ - player.lastTickPosZ) * (double)partialTicks;
                drawOutlinedBoundingBox(block.getCurrentBox(pos).expand((double)expand, (double)expand, (double)expand).offset(-playerX, -playerY, -playerZ), 0x6F000000);
            }

            Draw.depthMask(true);
            Draw.lineWidth(1.0F);
            Draw.disableBlend();
        }
    }

    /**
     * Draws the 12 edges of a box: two closed loops of 5 points for the bottom and top, the
     * repeated first point closing each, then 4 vertical edges as point pairs.
     */
    public static void drawOutlinedBoundingBox(BoundingBox bb, int color)
    {
        DrawBuf rb = DrawBuf.getBuffer();
        
        rb.begin();
        rb.put(bb.minX, bb.minY, bb.minZ, color);
        rb.put(bb.maxX, bb.minY, bb.minZ, color);
        rb.put(bb.maxX, bb.minY, bb.maxZ, color);
        rb.put(bb.minX, bb.minY, bb.maxZ, color);
        rb.put(bb.minX, bb.minY, bb.minZ, color);
        rb.draw(3, Shader.TEXTURED, null);
        
        rb.begin();
        rb.put(bb.minX, bb.maxY, bb.minZ, color);
        rb.put(bb.maxX, bb.maxY, bb.minZ, color);
        rb.put(bb.maxX, bb.maxY, bb.maxZ, color);
        rb.put(bb.minX, bb.maxY, bb.maxZ, color);
        rb.put(bb.minX, bb.maxY, bb.minZ, color);
        rb.draw(3, Shader.TEXTURED, null);
        
        rb.begin();
        rb.put(bb.minX, bb.minY, bb.minZ, color);
        rb.put(bb.minX, bb.maxY, bb.minZ, color);
        rb.put(bb.maxX, bb.minY, bb.minZ, color);
        rb.put(bb.maxX, bb.maxY, bb.minZ, color);
        rb.put(bb.maxX, bb.minY, bb.maxZ, color);
        rb.put(bb.maxX, bb.maxY, bb.maxZ, color);
        rb.put(bb.minX, bb.minY, bb.maxZ, color);
        rb.put(bb.minX, bb.maxY, bb.maxZ, color);
        rb.draw(1, Shader.TEXTURED, null);
    }
    
    /**
     * Draws two thin strips (0.025 wide) from the centre of start to the centre of end, with a
     * small square marker at each end. The x, y and z arguments are the camera offset.
     */
    private static void renderConnection(Vec3i start, Vec3i end, int color, double x, double y, double z)
    {
        DrawBuf rb = DrawBuf.getBuffer();
        double lx = (double)start.getX() + 0.5D;
        double ly = (double)start.getY() + 0.5D;
        double lz = (double)start.getZ() + 0.5D;
        double hx = (double)end.getX() + 0.5D;
        double hy = (double)end.getY() + 0.5D;
        double hz = (double)end.getZ() + 0.5D;
        double dx = hx - lx;
        double dy = hy - ly;
        double dz = hz - lz; 
        double os = 0.025D;
        // Start point relative to the camera; the x, y and z arguments are the negated camera
        // position.
        x = x + lx;
        y = y + ly;
        z = z + lz;
        Draw.disableCull();
        rb.begin();
        
        // 25 points from start (0/24) to end (24/24), each paired with a copy 0.025 along x, drawn
        // as a strip.
        for (int n = 0; n <= 24; ++n)
        {
            double off = (double)n / 24.0D;
            rb.put(x + dx * off + 0.0D, y + dy * off, z + dz * off, color);
            rb.put(x + dx * off + os, y + dy * off, z + dz * off, color);
        }
        
        rb.draw(5, Shader.TEXTURED, null);
        rb.begin();
        
        // The second strip's copies are offset along both x and z, so the line shows from more
        // angles.
        for (int n = 0; n <= 24; ++n)
        {
            double off = (double)n / 24.0D;
            rb.put(x + dx * off + 0.0D, y + dy * off, z + dz * off, color);
            rb.put(x + dx * off + os, y + dy * off, z + dz * off + os, color);
        }
        
        rb.draw(5, Shader.TEXTURED, null);
        rb.begin();
        // Square markers 0.25 wide: one at the start and one at the end, each with its own colour.
        rb.put(x + 0.125D, y, z - 0.125D, -16776961);
        rb.put(x - 0.125D, y, z - 0.125D, -16776961);
        rb.put(x - 0.125D, y, z + 0.125D, -16776961);
        rb.put(x - 0.125D, y, z + 0.125D, -16776961);
        rb.put(x + 0.125D, y, z + 0.125D, -16776961);
        rb.put(x + 0.125D, y, z - 0.125D, -16776961);
        rb.put(x + dx + 0.125D, y + dy, z + dz - 0.125D, -65536);
        rb.put(x + dx - 0.125D, y + dy, z + dz - 0.125D, -65536);
        rb.put(x + dx - 0.125D, y + dy, z + dz + 0.125D, -65536);
        rb.put(x + dx - 0.125D, y + dy, z + dz + 0.125D, -65536);
        rb.put(x + dx + 0.125D, y + dy, z + dz + 0.125D, -65536);
        rb.put(x + dx + 0.125D, y + dy, z + dz - 0.125D, -65536);
        rb.draw(4, Shader.TEXTURED, null);
        Draw.enableCull();
    }
    
    /**
     * Draws one square marker 0.25 wide at the block centre, relative to the camera offset given
     * in x, y and z.
     */
    private static void renderSelection(Vec3i pos, double x, double y, double z)
    {
        DrawBuf rb = DrawBuf.getBuffer();
        x = x + (double)pos.getX() + 0.5D;
        y = y + (double)pos.getY() + 0.5D;
        z = z + (double)pos.getZ() + 0.5D;
        Draw.disableCull();
        rb.begin();
        rb.put(x + 0.125D, y, z - 0.125D, -16711936);
        rb.put(x - 0.125D, y, z - 0.125D, -16711936);
        rb.put(x - 0.125D, y, z + 0.125D, -16711936);
        rb.put(x - 0.125D, y, z + 0.125D, -16711936);
        rb.put(x + 0.125D, y, z + 0.125D, -16711936);
        rb.put(x + 0.125D, y, z - 0.125D, -16711936);
        rb.draw(4, Shader.TEXTURED, null);
        Draw.enableCull();
    }

    /**
     * Marks every section overlapping the inclusive block box for a rebuild.
     */
    public void markUpdate(int x1, int y1, int z1, int x2, int y2, int z2)
    {
        this.viewFrustum.markBlocksForUpdate(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Forces a new flood fill on the next setupTerrain.
     */
    public void setDisplayListEntitiesDirty()
    {
        this.displayListEntitiesDirty = true;
    }

    /**
     * Stores the interpolated camera position for renderChunks and setShaderParams.
     */
    private void initialize(double viewEntityXIn, double viewEntityYIn, double viewEntityZIn)
    {
        this.viewEntityX = viewEntityXIn;
        this.viewEntityY = viewEntityYIn;
        this.viewEntityZ = viewEntityZIn;
    }

    /**
     * Draws a scrolling star field over a solid background: six copies of the star sphere placed
     * 30 units apart along z, moving by ticks·5, each turned by a random roll seeded from its
     * position in the sequence.
     */
    public void renderStarField(int w, int h, int bg, int color, float ticks, Random rand)
    {
        // The caller's rng seed is saved here and restored at the end, since each layer reseeds
        // it.
        long seed = rand.getSeed();
        Vec3 stars = new Vec3(color);
        ticks = ticks * 5.0F;
        Draw.disableCull();
        Draw.disableDepth();
        Drawing.drawRect(0, 0, w, h, bg | 255 << 24);
        DrawBuf.setProjection(projectionTemp.perspective(90.0F, (float)w / (float)h, 0.05F, 1024.0F));
        Draw.depthMask(false);
        
        for (int z = 0; z < 6; ++z)
        {
            // shift cycles through 0..30 and pushes layer z back by 30·z; as a layer passes, n
            // grows by one and the next layer gets a new roll.
            float shift = ticks % 30.0F - (float)z * 30.0F;
            int n = z + (int)(ticks / 30.0F);
            rand.setSeed((long)(n * 8436723957L));
            DrawBuf.setView(modelViewTemp.lookAt(0.0F, 0.0F, shift, 0.0F, 0.0F, shift + 1.0F, 0.0F, 1.0F, 0.0F).rotateDeg(rand.floatv() * 360.0F, new Vec3f(0.0F, 0.0F, 1.0F)));
            DrawBuf.identity();
            Draw.enableBlend();
            Draw.blendFlatOverlay();
            // The star seeds and colours are the same for all six layers, so the cache is rebuilt
            // at most on the first layer and the others reuse it.
            this.renderStars(10842L, 1500, 0.15F, 0.25F, (float)stars.x, (float)stars.y, (float)stars.z, 1.0F);
            this.renderStars(1499557737L, 5000, 0.025F, 0.15F, (float)stars.x, (float)stars.y, (float)stars.z, 1.0F);
        }
        
        Draw.depthMask(true);
        Draw.enableCull();
        // Leaves the pixel overlay and a cleared depth buffer for whatever is drawn next.
        this.setupOverlay(true);
        Draw.clearDepth();
        rand.setSeed(seed);
    }
    
    /**
     * Glow colour and strength while cos(phase) is within ±0.4; t runs 0..1 across that band, and
     * strength is (1 - (1 - sin(tπ))·0.99)², 1 at t = 0.5 and 0.0001 at the ends.
     */
    private static float[] calcSunriseSunsetColors(float radians, float partial)
    {
        float width = 0.4F;
        float d = ExtMath.cos(radians) - 0.0F;
        float center = -0.0F;
        
        if (d >= center - width && d <= center + width)
        {
            float t = (d - center) / width * 0.5F + 0.5F;
            float glow = 1.0F - (1.0F - ExtMath.sin(t * (float)Math.PI)) * 0.99F;
            glow = glow * glow;
            // Red goes 0.7 to 1.0, green 0.2 to 0.9 and blue stays 0.2 as t rises.
            SUN_COLOR[0] = t * 0.3F + 0.7F;
            SUN_COLOR[1] = t * t * 0.7F + 0.2F;
            SUN_COLOR[2] = t * t * 0.0F + 0.2F;
            SUN_COLOR[3] = glow;
            return SUN_COLOR;
        }
        else
        {
            return null;
        }
    }

    /**
     * Draws one block model at the current transform, moved one unit along -z, with every face
     * quad and general quad at the given light and no neighbour culling; air and liquids draw
     * nothing.
     */
    public void renderBlockEntity(StateClient state, int light)
    {
        if (state.getBlock() == BlockMapping.air || state.getBlock().isLiquid())
        {
            return;
        }

        BlockModel model = state.model;
        DrawBuf.translate(0.0F, 0.0F, -1.0F);
        DrawBuf rb = DrawBuf.getBuffer();
        rb.begin();

        for(Side side : Side.values())
        {
            for(BakedQuad quad : (List<BakedQuad>)(List)model.getFace().get(side.ordinal()))
            {
                rb.put(LocalPos.ORIGIN, LocalPos.ORIGIN, -1, light, quad.face, quad.material, quad.positions, quad.uvs);
            }
        }

        for (BakedQuad quad : model.getQuads())
        {
            rb.put(LocalPos.ORIGIN, LocalPos.ORIGIN, -1, light, quad.face, quad.material, quad.positions, quad.uvs);
        }

        rb.draw(4, Shader.LIGHTING, "atlas/blocks");
    }

    /**
     * Adds one block's quads to a chunk mesh buffer and returns whether anything was added;
     * liquids go to renderFluid and are hidden in xray, and blocks without xray visibility are
     * hidden there too.
     */
    public boolean renderBlock(StateClient state, LocalPos offset, LocalPos pos, RenderCache world, DrawBuf rb)
    {
        BlockClient block = state.getBlock();
        
        if (this.gm.xrayActive && !block.isXrayVisible())
        {
            return false;
        }
        else if (block == BlockMapping.air)
        {
            return false;
        }
        else if (block.isLiquid())
        {
            if (!this.gm.xrayActive && this.renderFluid(world, state, offset, pos, rb))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            StateClient mstate = state;
            
            try
            {
                // The neighbour-aware state replaces the stored one; if getState throws, the
                // stored state is used.
                mstate = block.getState(state, world, pos);
            }
            catch (Exception e)
            {
                ;
            }
            
            BlockModel model = mstate.model;
            
            if (model == null)
            {
                return false;
            }
            else
            {
                // Bounds are set first because canRender and the quad light choice may read them.
                block.setBounds(world, pos);
                boolean checkSides = !this.gm.xrayActive;
                boolean rendered = false;
                BitSet bounds = new BitSet(3);
                
                for(Side side : Side.values())
                {
                    List<BakedQuad> list = (List)model.getFace().get(side.ordinal());
        
                    if (!list.isEmpty())
                    {
                        LocalPos bpos = pos.offset(side);

                        // Without xray, a face is added only when the neighbour on that side lets
                        // it show; its light is sampled at that neighbour.
                        if (!checkSides || block.canRender(world, bpos, side))
                        {
                            int light = this.getLightmapValue(world, bpos, side);
                            this.renderModelStandardQuads(world, block, offset, pos, side, light, false, rb, list, bounds);
                            rendered = true;
                        }
                    }
                }
    
                List<BakedQuad> list = model.getQuads();
                
                if (list.size() > 0)
                {
                    // General quads take their light per quad inside renderModelStandardQuads; the
                    // value passed here is overwritten.
                    this.renderModelStandardQuads(world, block, offset, pos, (Side)null, 16777215, true, rb, list, bounds);
                    rendered = true;
                }
                
                return rendered;
            }
        }
    }
    
    /**
     * Per-channel maximum of two 24-bit lights with 8 bits per channel; e.g. 0x102030 and 0x301020
     * give 0x302030, and bits above 24 are dropped.
     */
    public static int componentMax(int lightA, int lightB)
    {
        return Math.max(lightA >> 16 & 255, lightB >> 16 & 255) << 16 | Math.max(lightA >> 8 & 255, lightB >> 8 & 255) << 8 | Math.max(lightA & 255, lightB & 255);
    }

    /**
     * Light for a face at pos: the brighter of the stored light there and the block's own
     * emission; if both are 0, the block below is used instead.
     */
    private int getLightmapValue(RenderCache world, LocalPos pos, Side side)
    {
        BlockClient block = world.getState(pos).getBlock();
        int light = componentMax(world.getCombinedLight(pos), block.getLight());
        
        if (light == 0)
        {
            pos = pos.down();
            block = world.getState(pos).getBlock();
            light = componentMax(world.getCombinedLight(pos), block.getLight());
        }
        
        return light;
    }
    
    /**
     * Liquid faces take the brighter of the given position and the block above it.
     */
    private int getLightmapValueLiquid(RenderCache world, LocalPos pos, Side side)
    {
        int light = world.getCombinedLight(pos);
        int up = world.getCombinedLight(pos.up());
        return componentMax(light, up);
    }

    private void renderModelStandardQuads(RenderCache blockAccessIn, BlockClient blockIn, LocalPos offset, LocalPos pos, Side faceIn, int light, boolean ownLight, DrawBuf worldRendererIn, List<BakedQuad> listQuadsIn, BitSet boundsFlags)
    {
        for(BakedQuad bakedquad : listQuadsIn)
        {
            // General quads lying flat on a block face take light from the neighbour across that
            // face; all others take light from the block's own position.
            if (ownLight)
            {
                this.fillQuadBounds(blockIn, bakedquad.positions, bakedquad.face, null, boundsFlags);
                light = boundsFlags.get(0) ? this.getLightmapValue(blockAccessIn, pos.offset(bakedquad.face), bakedquad.face) : this.getLightmapValue(blockAccessIn, pos, bakedquad.face);
            }

            worldRendererIn.put(offset, pos, -1, light, bakedquad.normal, bakedquad.material, bakedquad.positions, bakedquad.uvs);
        }
    }

    /**
     * Finds the quad's extent from its 4 vertices and sets bit 1 when it doesn't cover the whole
     * face and bit 0 when it lies flat on its face's boundary, or flat in a cube block; e.g. a
     * full UP quad at y = 1 sets bit 0 only.
     */
    private void fillQuadBounds(BlockClient blockIn, Vec3f[] vertexData, Side facingIn, float[] quadBounds, BitSet boundsFlags)
    {
        // Start values of ±32 lie outside any vertex range, so the first vertex sets every bound.
        float minX = 32.0F;
        float minY = 32.0F;
        float minZ = 32.0F;
        float maxX = -32.0F;
        float maxY = -32.0F;
        float maxZ = -32.0F;

        for (int v = 0; v < 4; ++v)
        {
            float vx = vertexData[v].x;
            float vy = vertexData[v].y;
            float vz = vertexData[v].z;
            minX = Math.min(minX, vx);
            minY = Math.min(minY, vy);
            minZ = Math.min(minZ, vz);
            maxX = Math.max(maxX, vx);
            maxY = Math.max(maxY, vy);
            maxZ = Math.max(maxZ, vz);
        }

        // Optional output: the 6 bounds by side index and then 1 minus each bound.
        if (quadBounds != null)
        {
            quadBounds[Side.WEST.getIndex()] = minX;
            quadBounds[Side.EAST.getIndex()] = maxX;
            quadBounds[Side.DOWN.getIndex()] = minY;
            quadBounds[Side.UP.getIndex()] = maxY;
            quadBounds[Side.NORTH.getIndex()] = minZ;
            quadBounds[Side.SOUTH.getIndex()] = maxZ;
            quadBounds[Side.WEST.getIndex() + Side.values().length] = 1.0F - minX;
            quadBounds[Side.EAST.getIndex() + Side.values().length] = 1.0F - maxX;
            quadBounds[Side.DOWN.getIndex() + Side.values().length] = 1.0F - minY;
            quadBounds[Side.UP.getIndex() + Side.values().length] = 1.0F - maxY;
            quadBounds[Side.NORTH.getIndex() + Side.values().length] = 1.0F - minZ;
            quadBounds[Side.SOUTH.getIndex() + Side.values().length] = 1.0F - maxZ;
        }

        // Tolerances for calling a coordinate 0 or 1.
        float lowerEdge = 1.0E-4F;
        float upperEdge = 0.9999F;

        switch (facingIn)
        {
            case DOWN:
                boundsFlags.set(1, minX >= lowerEdge || minZ >= lowerEdge || maxX <= upperEdge || maxZ <= upperEdge);
                boundsFlags.set(0, (minY < lowerEdge || blockIn.isCube()) && minY == maxY);
                break;
            case UP:
                boundsFlags.set(1, minX >= lowerEdge || minZ >= lowerEdge || maxX <= upperEdge || maxZ <= upperEdge);
                boundsFlags.set(0, (maxY > upperEdge || blockIn.isCube()) && minY == maxY);
                break;
            case NORTH:
                boundsFlags.set(1, minX >= lowerEdge || minY >= lowerEdge || maxX <= upperEdge || maxY <= upperEdge);
                boundsFlags.set(0, (minZ < lowerEdge || blockIn.isCube()) && minZ == maxZ);
                break;
            case SOUTH:
                boundsFlags.set(1, minX >= lowerEdge || minY >= lowerEdge || maxX <= upperEdge || maxY <= upperEdge);
                boundsFlags.set(0, (maxZ > upperEdge || blockIn.isCube()) && minZ == maxZ);
                break;
            case WEST:
                boundsFlags.set(1, minY >= lowerEdge || minZ >= lowerEdge || maxY <= upperEdge || maxZ <= upperEdge);
                boundsFlags.set(0, (minX < lowerEdge || blockIn.isCube()) && minX == maxX);
                break;
            case EAST:
                boundsFlags.set(1, minY >= lowerEdge || minZ >= lowerEdge || maxY <= upperEdge || maxZ <= upperEdge);
                boundsFlags.set(0, (maxX > upperEdge || blockIn.isCube()) && minX == maxX);
        }
    }

    /**
     * Adds a liquid block's top, bottom and sides to a chunk mesh; corner heights come from
     * getFluidHeight and only faces that canRender allows are added.
     */
    private boolean renderFluid(RenderCache blockAccess, StateClient blockStateIn, LocalPos offset, LocalPos pos, DrawBuf rb)
    {
        RegistryDeserializer.BlockLiquidClient liquid = (RegistryDeserializer.BlockLiquidClient)blockStateIn.getBlock();
        float mat = (float)liquid.getRenderMaterial();
        liquid.setBounds(blockAccess, pos);
        Sprite[] sprites = liquid.sprites;
        
        if (sprites == null)
        {
            return false;
        }
        else
        {
            boolean up = liquid.canRender(blockAccess, pos.up(), Side.UP);
            boolean down = liquid.canRender(blockAccess, pos.down(), Side.DOWN);
            boolean[] sideFaces = new boolean[] {liquid.canRender(blockAccess, pos.north(), Side.NORTH), liquid.canRender(blockAccess, pos.south(), Side.SOUTH), liquid.canRender(blockAccess, pos.west(), Side.WEST), liquid.canRender(blockAccess, pos.east(), Side.EAST)};
            
            // A liquid with no face allowed adds nothing.
            if (!up && !down && !sideFaces[0] && !sideFaces[1] && !sideFaces[2] && !sideFaces[3])
            {
                return false;
            }
            else
            {
                boolean rendered = false;
                // Top corner heights at the block's north-west, south-west, south-east and
                // north-east corners; each corner is averaged over the four blocks around it.
                float heightHere = this.getFluidHeight(blockAccess, pos);
                float heightSouth = this.getFluidHeight(blockAccess, pos.south());
                float heightSouthEast = this.getFluidHeight(blockAccess, pos.east().south());
                float heightEast = this.getFluidHeight(blockAccess, pos.east());
                double baseX = 0.0D;
                double baseY = 0.0D;
                double baseZ = 0.0D;
                float eps = 0.001F;
                
                if (up)
                {
                    rendered = true;
                    Sprite sprite = sprites[0];
                    float flow = (float)RegistryDeserializer.BlockLiquidClient.getFlowDirection(blockAccess, pos, liquid);
                    
                    // A flow angle above -999 marks moving liquid, which uses the second sprite
                    // and a texture rotated to the flow.
                    if (flow > -999.0F)
                    {
                        sprite = sprites[1];
                    }
                    
                    // The top is lowered by 0.001 so it doesn't coincide with a full block above.
                    heightHere = heightHere - eps;
                    heightSouth = heightSouth - eps;
                    heightSouthEast = heightSouthEast - eps;
                    heightEast = heightEast - eps;
                    float u0;
                    float v0;
                    float u1;
                    float v1;
                    float u2;
                    float v2;
                    float u3;
                    float v3;
                    
                    if (flow < -999.0F)
                    {
                        u0 = sprite.getInterpolatedU(0.0D);
                        v0 = sprite.getInterpolatedV(0.0D);
                        u1 = u0;
                        v1 = sprite.getInterpolatedV(16.0D);
                        u2 = sprite.getInterpolatedU(16.0D);
                        v2 = v1;
                        u3 = u2;
                        v3 = v0;
                    }
                    else
                    {
                        // Rotates the texture square around its centre by the flow angle; with
                        // flow 0 the corners sit at 8 ± 4 texels.
                        float sinFlow = ExtMath.sin(flow) * 0.25F;
                        float cosFlow = ExtMath.cos(flow) * 0.25F;
                        float center = 8.0F;
                        u0 = sprite.getInterpolatedU((double)(8.0F + (-cosFlow - sinFlow) * 16.0F));
                        v0 = sprite.getInterpolatedV((double)(8.0F + (-cosFlow + sinFlow) * 16.0F));
                        u1 = sprite.getInterpolatedU((double)(8.0F + (-cosFlow + sinFlow) * 16.0F));
                        v1 = sprite.getInterpolatedV((double)(8.0F + (cosFlow + sinFlow) * 16.0F));
                        u2 = sprite.getInterpolatedU((double)(8.0F + (cosFlow + sinFlow) * 16.0F));
                        v2 = sprite.getInterpolatedV((double)(8.0F + (cosFlow - sinFlow) * 16.0F));
                        u3 = sprite.getInterpolatedU((double)(8.0F + (cosFlow - sinFlow) * 16.0F));
                        v3 = sprite.getInterpolatedV((double)(8.0F + (-cosFlow - sinFlow) * 16.0F));
                    }
        
                    int light = this.getLightmapValueLiquid(blockAccess, pos, Side.UP);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightHere, baseZ + 0.0D, (double)u0, (double)v0);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightSouth, baseZ + 1.0D, (double)u1, (double)v1);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightSouthEast, baseZ + 1.0D, (double)u2, (double)v2);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightSouthEast, baseZ + 1.0D, (double)u2, (double)v2);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightEast, baseZ + 0.0D, (double)u3, (double)v3);
                    rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightHere, baseZ + 0.0D, (double)u0, (double)v0);
        
                    // When the 3×3 row above holds a non-opaque non-matching block, the top is
                    // added again with reversed winding so it shows from below.
                    if (shouldRenderSides(blockAccess, pos.up(), liquid))
                    {
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightHere, baseZ + 0.0D, (double)u0, (double)v0);
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightEast, baseZ + 0.0D, (double)u3, (double)v3);
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightSouthEast, baseZ + 1.0D, (double)u2, (double)v2);
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 1.0D, baseY + (double)heightSouthEast, baseZ + 1.0D, (double)u2, (double)v2);
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightSouth, baseZ + 1.0D, (double)u1, (double)v1);
                        rb.put(offset, pos, light, Side.UP, mat, baseX + 0.0D, baseY + (double)heightHere, baseZ + 0.0D, (double)u0, (double)v0);
                    }
                }
                
                // The bottom uses the full still sprite and the light of the block below.
                if (down)
                {
                    float minU = sprites[0].getMinU();
                    float maxU = sprites[0].getMaxU();
                    float minV = sprites[0].getMinV();
                    float maxV = sprites[0].getMaxV();
                    int light = this.getLightmapValueLiquid(blockAccess, pos.down(), Side.DOWN);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX, baseY, baseZ + 1.0D, (double)minU, (double)maxV);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX, baseY, baseZ, (double)minU, (double)minV);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX + 1.0D, baseY, baseZ, (double)maxU, (double)minV);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX + 1.0D, baseY, baseZ, (double)maxU, (double)minV);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX + 1.0D, baseY, baseZ + 1.0D, (double)maxU, (double)maxV);
                    rb.put(offset, pos, light, Side.DOWN, mat, baseX, baseY, baseZ + 1.0D, (double)minU, (double)maxV);
                    rendered = true;
                }
        
                // np 0..3 are north (z - 1), south (z + 1), west (x - 1) and east (x + 1).
                for (int np = 0; np < 4; ++np)
                {
                    int dx = 0;
                    int dz = 0;
                    
                    if (np == 0)
                    {
                        dz = -1;
                    }
                    
                    if (np == 1)
                    {
                        dz = 1;
                    }
                    
                    if (np == 2)
                    {
                        dx = -1;
                    }
                    
                    if (np == 3)
                    {
                        dx = 1;
                    }
                    
                    LocalPos neighbour = pos.add(dx, 0, dz);
                    Sprite sideSprite = sprites[1];
        
                    // Each side is inset by 0.001 from the block face and runs between the two top
                    // corner heights on that edge.
                    if (sideFaces[np])
                    {
                        float hA;
                        float hB;
                        double ax;
                        double bx;
                        double az;
                        double bz;
                        
                        if (np == 0)
                        {
                            hA = heightHere;
                            hB = heightEast;
                            ax = baseX;
                            bx = baseX + 1.0D;
                            az = baseZ + (double)eps;
                            bz = baseZ + (double)eps;
                        }
                        else if (np == 1)
                        {
                            hA = heightSouthEast;
                            hB = heightSouth;
                            ax = baseX + 1.0D;
                            bx = baseX;
                            az = baseZ + 1.0D - (double)eps;
                            bz = baseZ + 1.0D - (double)eps;
                        }
                        else if (np == 2)
                        {
                            hA = heightSouth;
                            hB = heightHere;
                            ax = baseX + (double)eps;
                            bx = baseX + (double)eps;
                            az = baseZ + 1.0D;
                            bz = baseZ;
                        }
                        else
                        {
                            hA = heightEast;
                            hB = heightSouthEast;
                            ax = baseX + 1.0D - (double)eps;
                            bx = baseX + 1.0D - (double)eps;
                            az = baseZ;
                            bz = baseZ + 1.0D;
                        }
        
                        rendered = true;
                        float u0s = sideSprite.getInterpolatedU(0.0D);
                        float u1s = sideSprite.getInterpolatedU(8.0D);
                        // V starts at (1 - height)·8 texels, so only the upper half of the flowing
                        // sprite is used and a full-height side maps 0..8.
                        float vA = sideSprite.getInterpolatedV((double)((1.0F - hA) * 16.0F * 0.5F));
                        float vB = sideSprite.getInterpolatedV((double)((1.0F - hB) * 16.0F * 0.5F));
                        float vMid = sideSprite.getInterpolatedV(8.0D);
                        Side dir = np == 0 ? Side.NORTH : (np == 1 ? Side.SOUTH : (np == 2 ? Side.WEST : Side.EAST));
                        int light = this.getLightmapValueLiquid(blockAccess, neighbour, dir);
                        rb.put(offset, pos, light, dir, mat, ax, baseY + (double)hA, az, (double)u0s, (double)vA);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + (double)hB, bz, (double)u1s, (double)vB);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + 0.0D, bz, (double)u1s, (double)vMid);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + 0.0D, bz, (double)u1s, (double)vMid);
                        rb.put(offset, pos, light, dir, mat, ax, baseY + 0.0D, az, (double)u0s, (double)vMid);
                        rb.put(offset, pos, light, dir, mat, ax, baseY + (double)hA, az, (double)u0s, (double)vA);
        
                        // Each side is added twice with opposite winding, so it shows from both
                        // inside and outside.
                        rb.put(offset, pos, light, dir, mat, ax, baseY + 0.0D, az, (double)u0s, (double)vMid);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + 0.0D, bz, (double)u1s, (double)vMid);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + (double)hB, bz, (double)u1s, (double)vB);
                        rb.put(offset, pos, light, dir, mat, bx, baseY + (double)hB, bz, (double)u1s, (double)vB);
                        rb.put(offset, pos, light, dir, mat, ax, baseY + (double)hA, az, (double)u0s, (double)vA);
                        rb.put(offset, pos, light, dir, mat, ax, baseY + 0.0D, az, (double)u0s, (double)vMid);
                    }
                }
        
                return rendered;
            }
        }
    }
    
    /**
     * True when any of the 3×3 blocks at pos's level is non-opaque and either not a liquid or a
     * liquid whose cold flag differs from this one.
     */
    private static boolean shouldRenderSides(IBlockAreaClient blockAccess, LocalPos pos, RegistryDeserializer.BlockLiquidClient liquid)
    {
        for (int i = -1; i <= 1; ++i)
        {
            for (int j = -1; j <= 1; ++j)
            {
                StateClient state = blockAccess.getState(pos.add(i, 0, j));
                BlockClient block = state.getBlock();

                if ((!block.isLiquid() || block.isColdLiquid() != liquid.isColdLiquid()) && !block.isOpaque())
                {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Corner height shared by the four blocks at (x, z), (x - 1, z), (x, z - 1) and (x - 1, z -
     * 1); liquid above any of them makes it 1.
     */
    private float getFluidHeight(RenderCache blockAccess, LocalPos blockPosIn)
    {
        int count = 0;
        float total = 0.0F;

        for (int k = 0; k < 4; ++k)
        {
            LocalPos p = blockPosIn.add(-(k & 1), 0, -(k >> 1 & 1));
            
            if (blockAccess.getState(p.up()).getBlock().isLiquid())
            {
                return 1.0F;
            }

            StateClient state = blockAccess.getState(p);
            BlockClient block = state.getBlock();

            // Non-opaque, non-liquid neighbours count as height percent 1, pulling the corner
            // down; opaque blocks don't count.
            if (!block.isLiquid())
            {
                if (!state.getBlock().isOpaque())
                {
                    ++total;
                    ++count;
                }
            }
            else
            {
                int level = state.getValue(IBlockLiquid.LEVEL);
                
                // Levels 0 and 8 or more count 11 times; e.g. four such blocks with height percent
                // p give 44p/44, so the corner is 1 - p.
                if (level >= 8 || level == 0)
                {
                    total += RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent(level) * 10.0F;
                    count += 10;
                }
                
                total += RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent(level);
                ++count;
            }
        }

        return 1.0F - total / (float)count;
    }    

    /**
     * Stored light at pos; positions below y -1536 read at -1536, and invalid positions give 0.
     */
    private int getLight(LocalPos pos)
    {
        if(pos.getY() < -1536)
        {
            pos = new LocalPos(pos.getX(), -1536, pos.getZ());
        }
        
        if(!WorldClient.isValid(pos))
        {
            return 0;
        }
        
        ChunkClient chunk = this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk.getLight(pos);
    }
    
    /**
     * Light for lighting downfall and effects: air and opaque blocks return their stored light;
     * other blocks take the brightest of the block above and the four horizontal neighbours.
     * Returns 0 when world light is off.
     */
    public int getCombinedLight(LocalPos pos)
    {
        if(pos.getY() < -1536)
        {
            pos = new LocalPos(pos.getX(), -1536, pos.getZ());
        }
        
        if(!WorldClient.isValid(pos) || !this.gm.worldLight)
        {
            return 0;
        }
        
        BlockClient block = this.gm.world.getState(pos).getBlock();
        
        if(block == BlockMapping.air || block.isOpaque())
        {
            ChunkClient chunk = this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            return chunk.getLight(pos);
        }
        else
        {
            int light = this.getLight(pos.up());
            int east = this.getLight(pos.east());
            int west = this.getLight(pos.west());
            int south = this.getLight(pos.south());
            int north = this.getLight(pos.north());
            light = componentMax(light, east);
            light = componentMax(light, west);
            light = componentMax(light, south);
            light = componentMax(light, north);
            return light;
        }
    }
    
    /**
     * Light one channel should have at pos from its own emission and its neighbours; component 0,
     * 1, 2 selects bits 16..23, 8..15 and 0..7, scaled to 0..15.
     */
    private int getRawBlockLight(LocalPos pos, int component)
    {
        BlockClient block = this.gm.world.getState(pos).getBlock();
        int light = (block.getLight() >> (2 - component) * 8 & 255) / 16;
        // Opaque blocks get opacity 255 unless they emit, in which case 1; non-opaque blocks get
        // 1.
        int opacity = block.isOpaque() ? 255 : 0;
    
        if (opacity >= 15 && light > 0)
        {
            opacity = 1;
        }
    
        if (opacity < 1)
        {
            opacity = 1;
        }
    
        // A dark opaque block has level 0 and emission of 14 or more wins outright; otherwise it
        // is the best neighbour level minus the opacity, stopping early at 14.
        if (opacity >= 15)
        {
            return 0;
        }
        else if (light >= 14)
        {
            return light;
        }
        else
        {
            for (Side side : Side.values())
            {
                LocalPos bpos = pos.offset(side);
                int blight = this.getLightFor(bpos, component) - opacity;
    
                if (blight > light)
                {
                    light = blight;
                }
    
                if (light >= 14)
                {
                    return light;
                }
            }
    
            return light;
        }
    }
    
    /**
     * One channel of the stored light on a 0..15 scale.
     */
    private int getLightFor(LocalPos pos, int component)
    {
        return (this.getLight(pos) >> (2 - component) * 8 & 255) / 16;
    }
    
    /**
     * Writes one channel as value·16, e.g. 15 is stored as 240, and marks the 3×3×3 blocks around
     * pos for a rebuild only when the stored value changes.
     */
    private void setBlockLight(LocalPos pos, int component, int value)
    {
        if(!WorldClient.isValid(pos))
        {
            return;
        }
        
        ChunkClient chunk = this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        int light = chunk.getLight(pos);
        int nlight = light & ~(255 << (2 - component) * 8) | value * 16 << (2 - component) * 8;
        
        if(nlight != light)
        {
            chunk.setLight(pos, nlight);
            this.markUpdate(pos.getX() - 1, pos.getY() - 1, pos.getZ() - 1, pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
        }
    }
    
    /**
     * Brings the three light channels around pos up to date by flood fill; returns false without
     * changes unless the area within 17 blocks is loaded.
     */
    public boolean checkBlockLight(LocalPos pos)
    {
        if (!this.gm.world.isAreaLoaded(pos, 17, false))
        {
            return false;
        }
        else
        {
            // Each channel is handled independently with the shared lightUpdate queue.
            for(int component = 0; component < 3; ++component)
            {
                int done = 0;
                int cnt = 0;
                int light = this.getLightFor(pos, component);
                int raw = this.getRawBlockLight(pos, component);
                int bx = pos.getX();
                int by = pos.getY();
                int bz = pos.getZ();
    
                if (raw > light)
                {
                    // A queue entry packs x, y and z offsets plus 32 into three 6-bit fields and a
                    // level into bits 18..21; 133152 is the entry for pos itself, offset 0, 0, 0.
                    this.lightUpdate[cnt++] = 133152;
                }
                else if (raw < light)
                {
                    // Darkening: pos is queued with its old level; each entry still at its
                    // recorded level is set to 0, and neighbours whose level is exactly one step
                    // lower (or 255 lower for opaque) are queued to be cleared too.
                    this.lightUpdate[cnt++] = 133152 | light << 18;
    
                    while (done < cnt)
                    {
                        int p = this.lightUpdate[done++];
                        int x = (p & 63) - 32 + bx;
                        int y = (p >> 6 & 63) - 32 + by;
                        int z = (p >> 12 & 63) - 32 + bz;
                        int s = p >> 18 & 15;
                        LocalPos blk = new LocalPos(x, y, z);
                        int l = this.getLightFor(blk, component);
    
                        if (l == s)
                        {
                            this.setBlockLight(blk, component, 0);
    
                            if (s > 0)
                            {
                                int dx = ExtMath.absi(x - bx);
                                int dy = ExtMath.absi(y - by);
                                int dz = ExtMath.absi(z - bz);
    
                                // Removal stops at a Manhattan distance of 17, which keeps offsets
                                // within the 6-bit fields.
                                if (dx + dy + dz < 17)
                                {
                                    MutablePos bpos = new MutablePos();
    
                                    for (Side dir : Side.values())
                                    {
                                        int ox = x + dir.getFrontOffsetX();
                                        int oy = y + dir.getFrontOffsetY();
                                        int oz = z + dir.getFrontOffsetZ();
                                        bpos.set(ox, oy, oz);
                                        int op = this.theWorld.getState(bpos).getBlock().isOpaque() ? 255 : 1;
                                        l = this.getLightFor(bpos, component);
    
                                        if (l == s - op && cnt < this.lightUpdate.length)
                                        {
                                            this.lightUpdate[cnt++] = ox - bx + 32 | oy - by + 32 << 6 | oz - bz + 32 << 12 | s - op << 18;
                                        }
                                    }
                                }
                            }
                        }
                    }
    
                    // Resetting done makes the pass below revisit every cleared position and
                    // relight it from its surroundings.
                    done = 0;
                }
    
                // Brightening pass: each entry gets its raw level; where it rose, dimmer
                // neighbours are queued so the light spreads outward.
                while (done < cnt)
                {
                    int p = this.lightUpdate[done++];
                    int x = (p & 63) - 32 + bx;
                    int y = (p >> 6 & 63) - 32 + by;
                    int z = (p >> 12 & 63) - 32 + bz;
                    LocalPos blk = new LocalPos(x, y, z);
                    int l = this.getLightFor(blk, component);
                    int r = this.getRawBlockLight(blk, component);
    
                    if (r != l)
                    {
                        this.setBlockLight(blk, component, r);
                        
                        if (r > l)
                        {
                            int adx = Math.abs(x - bx);
                            int ady = Math.abs(y - by);
                            int adz = Math.abs(z - bz);
                            // Six free entries are needed, one for each neighbour that may be
                            // queued.
                            boolean roomLeft = cnt < this.lightUpdate.length - 6;
    
                            if (adx + ady + adz < 17 && roomLeft)
                            {
                                if (this.getLightFor(blk.west(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x - 1 - bx + 32 + (y - by + 32 << 6) + (z - bz + 32 << 12);
                                }
    
                                if (this.getLightFor(blk.east(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x + 1 - bx + 32 + (y - by + 32 << 6) + (z - bz + 32 << 12);
                                }
    
                                if (this.getLightFor(blk.down(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x - bx + 32 + (y - 1 - by + 32 << 6) + (z - bz + 32 << 12);
                                }
    
                                if (this.getLightFor(blk.up(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x - bx + 32 + (y + 1 - by + 32 << 6) + (z - bz + 32 << 12);
                                }
    
                                if (this.getLightFor(blk.north(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x - bx + 32 + (y - by + 32 << 6) + (z - 1 - bz + 32 << 12);
                                }
    
                                if (this.getLightFor(blk.south(), component) < r)
                                {
                                    this.lightUpdate[cnt++] = x - bx + 32 + (y - by + 32 << 6) + (z + 1 - bz + 32 << 12);
                                }
                            }
                        }
                    }
                }
            }
    
            return true;
        }
    }

    /**
     * Sky light factor by height: 0 below y 0, linear up to 1 at y 64; e.g. y 32 gives 0.5.
     */
    public static float getSkyLightFor(int y)
    {
        return y < 0 ? 0.0F : (y < 64 ? (float)y / 64.0F : 1.0F);
    }

    /**
     * Rotation position in 0..1: the tick within the rotation period shifted by half a period and
     * wrapped, then eased by (cos(phase·π) + 1)/2; tick 0 gives 0.5 and half a period gives 0.
     */
    private float calcRotationPhase(long worldTime, float partial)
    {
        int tick = (int) (worldTime % this.gm.world.dimension.getRotationalPeriod());
        float phase = ((float) tick + partial) / (float)this.gm.world.dimension.getRotationalPeriod() - 0.5F;

        if(phase < 0.0F)
        {
            ++phase;
        }

        if(phase > 1.0F)
        {
            --phase;
        }

        phase = 1.0F - (float)((Math.cos((double)phase * Math.PI) + 1.0D) / 2.0D);
        phase = phase + (phase - phase) / 3.0F;
        return phase;
    }

    /**
     * Sky rotation in degrees: fixed at 180 without orbit rotation; the partial tick is ignored
     * while time isn't flowing.
     */
    public float getCelestialAngle(float partial)
    {
        return !this.gm.world.dimension.hasOrbitRotation() ? 180.0F : calcRotationPhase(gm.world.getRotation(), this.gm.timeFlow > 0 ? partial : 0.0F) * 360.0F;
    }

    /**
     * Day phase in radians: π, which the brightness functions treat as full night, unless the
     * dimension has both daylight and orbit rotation; then the rotation position times 2π, so 0 is
     * brightest.
     */
    private float getDayPhase(float partial)
    {
        return this.gm.world.dimension.hasDaylight() && this.gm.world.dimension.hasOrbitRotation() ? calcRotationPhase(gm.world.getRotation(), this.gm.timeFlow > 0 ? partial : 0.0F) * (float)Math.PI * 2.0F : (float)Math.PI;
    }
    
    /**
     * One step of the visibility fill: the section, the direction stepped to reach it (null for a
     * start section), every direction stepped along its path, and the number of steps.
     */
    private class RenderInfo
    {
        final RenderChunk chunk;
        final Side facing;
        final Set<Side> faces;
        final int counter;

        private RenderInfo(RenderChunk chunk, Side dir, int counter)
        {
            this.faces = EnumSet.noneOf(Side.class);
            this.chunk = chunk;
            this.facing = dir;
            this.counter = counter;
        }
    }
    
    /**
     * Remembers the inputs of the last star layer built into its buffer; compare returns true and
     * stores the new values when any input differs, false when all match.
     */
    private class StarFieldCache
    {
        public final VertexBuffer buffer = new VertexBuffer();
        private long lastSeed;
        private float lastRed;
        private float lastGreen;
        private float lastBlue;
        private float lastVisibility;
        
        public boolean compare(long seed, float r, float g, float b, float vis)
        {
            if(seed == this.lastSeed && r == this.lastRed && g == this.lastGreen && b == this.lastBlue && vis == this.lastVisibility)
            {
                return false;
            }
            else
            {
                this.lastSeed = seed;
                this.lastRed = r;
                this.lastGreen = g;
                this.lastBlue = b;
                this.lastVisibility = vis;
                return true;
            }
        }
    }
}
