/*
 * Moves an animated projectile toward an Npc and reports contact. isHit is meant to run once per
 * frame. It tests the sprite's current collision box against the target's rectangle, and if they
 * don't touch it advances the animation and moves one step. The step is aimed at the target's
 * position on the first call and then kept, so later target movement doesn't change the path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingSprite {

    /**
     * 动画帧
     */
    Animation sprite;
    /**
     * 目标
     */
    Npc target;
    /**
     * 当前地图
     */
    private TileMap map;
    /**
     * X.Y坐标
     */
    private int posX, posY;
    /**
     * 移动速度
     */
    private int speed;
    int effectId;
    private boolean moving = false;
    private int stepX = 0;
    private int stepY = 0;
    int frame = 0;

    public MovingSprite(Npc target, TileMap map, int x, int y, int id) {
        this.map = map;
        sprite = new Animation("/system/10/10.sp2", "/system/10/10");
        this.target = target;
        posX = x;
        posY = y;
        speed = 4;
        effectId = id;
        sprite.setPosition(posX, posY);
    }

    /**
     * 停止飞行并释放动画
     */
    public void stop() {
        sprite.dispose();
    }

    public void draw(Graphics g) {
        sprite.draw(g, map.viewX, map.viewY);
    }

    /**
     * 是否碰到目标，碰到则返回true
     */
    public boolean isHit() {
        int[] targetRect = target.getRect(3);
        if (RectUtil.intersects(sprite.getBoxX(sprite.currentFrame()) + sprite.x,
                sprite.getBoxY(sprite.currentFrame()) + sprite.y,
                sprite.getBoxWidth(sprite.currentFrame()),
                sprite.getBoxHeight(sprite.currentFrame()), targetRect[0], targetRect[1], targetRect[2],
                targetRect[3])) {
            return true;
        } else {
            //2.否则更新动画
            sprite.nextFrame();
            //3.已在移动则按步长继续移动
            if (moving) {
                //移动
                sprite.move(stepX, stepY);
                //保持当前坐标
                posX += stepX;
                posY += stepY;
            } else {
                try {
                    //计算朝目标移动的步长
                    short targetX = target.getX();
                    short targetY = target.getY();
                    int dx = Math.abs(posX - targetX);
                    int dy = Math.abs(posY - targetY);
                    // Example: dx 30 and dy 40 give distance 50 and 50 / 4 = 12 frames, so the
                    // steps are 2 and 3 pixels, truncated, which only approximates the line. If
                    // the distance is under speed, frameNum is 0 and the division throws. The
                    // exception is swallowed, so no step is taken and aiming is retried on the
                    // next call.
                    int frameNum = MathUtil.toInt(MathUtil.sqrt(MathUtil.toFixed(dx * dx + dy * dy))) / speed;
                    int stepSizeX = dx / frameNum;
                    int stepSizeY = dy / frameNum;
                    stepX = posX > targetX ? -stepSizeX : stepSizeX;
                    stepY = posY > targetY ? -stepSizeY : stepSizeY;
                    sprite.move(stepX, stepY);
                    //保持当前坐标
                    posX += stepX;
                    posY += stepY;
                    //设置移动状态为true(下一帧起直接按步长移动）
                    moving = true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
