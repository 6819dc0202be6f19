/*
 * Bouncing balls in a 16.16 fixed-point field. Each instance holds a position, a velocity,
 * wall-contact flags and a sprite type chosen from its speed, and static methods act on whole
 * arrays. initField sets the shared field size and radius, and scatter throws every active ball at
 * random and runs simulate. simulate moves the balls, pushes overlapping pairs apart while trading
 * velocity, bounces them off walls with vibration and sound, then applies drag together with tilt
 * and force read from AccelerometerReader. Static thresholds and scratch vectors are shared by all
 * balls.
 */
package unnamed;

import game2.HG;

import javax.microedition.lcdui.Graphics;

public final class Ball {
    public int posX;
    public int posY;
    private int velX;
    private int velY;
    /**
     * Cleared each step in simulate and not read in this class.
     */
    private int hitsX;
    private int hitsY;
    private boolean wallLeft;
    private boolean wallRight;
    private boolean wallTop;
    private boolean wallBottom;
    /**
     * Pinned flags mark a wall hit while moving into it, and simulate reverses that axis's
     * velocity. Wall flags only mark contact.
     */
    private boolean pinnedLeft;
    private boolean pinnedRight;
    private boolean pinnedTop;
    private boolean pinnedBottom;
    /**
     * Sum of per-step axis speeds since the last animation-cycle change.
     */
    private int travel;
    private int kind;
    public int spriteIndex;
    private int cycle;
    private int animFrame;
    private int currentType;
    public boolean inactive;
    public boolean collected;
    /**
     * Set to HG.time by accelerometer Y force or by direction input. Integer.MAX_VALUE marks it as
     * unset.
     */
    public static int timeMark;
    /**
     * HG.time of the last wall vibration, used to space vibrations at least 40 time units apart.
     */
    public static int lastShakeTime;
    private int typeNear;
    private int typeMid;
    private int typeFar;
    private int effectX;
    private int effectY;
    /**
     * Starts at Integer.MAX_VALUE so drawEffect shows nothing until a hard collision resets it to
     * 0.
     */
    private int effectTimer = Integer.MAX_VALUE;
    private int labelId;
    private int blinkDir;
    public static int fieldMinX = 0;
    public static int fieldMinY = 0;
    public static int fieldWidth;
    public static int fieldHeight;
    /**
     * Read as 16.16 fractions, drag is about 0.95, restDrag about 0.45, and the bounce range is
     * about 0.75 to 0.95.
     */
    public static int drag = 62259;
    public static int restDrag = 29491;
    public static int bounceMax = 62259;
    public static int bounceMin = 49152;
    /**
     * In 16.16 these are 400.0 for a wall hit that vibrates and 30.0 below which a velocity is
     * zeroed.
     */
    public static int shakeThreshold = 26214400;
    public static int stopThreshold = 1966080;
    public static int unitScale = 65536;
    /**
     * Shared scratch vectors for collision math, so only one simulate call may use them at a time.
     */
    public static int[] offsetVec = new int[2];
    public static int[] relVel = new int[2];
    public static int radius;

    private Ball() {}

    public Ball(int kind) {
        this.kind = kind;
        inactive = false;
        collected = false;
        // Random start inside the screen, shifted into 16.16.
        posX = GameUtil.randomRange(0, GameUtil.screenWidth << 16);
        posY = GameUtil.randomRange(0, GameUtil.screenHeight << 16);
        // kind selects the near, mid and far sprite types, a label text id and the blink phase.
        // Unlisted kinds reuse the 100 sprites and derive the label from the decimal string of
        // kind.
        switch (kind) {
            case 4:
                typeNear = 17;
                typeMid = 18;
                typeFar = 18;
                labelId = 62;
                blinkDir = 1;
                break;
            case 6:
                typeNear = 12;
                typeMid = 14;
                typeFar = 14;
                labelId = 63;
                blinkDir = -1;
                break;
            case 8:
                typeNear = 19;
                typeMid = 20;
                typeFar = 20;
                labelId = 64;
                blinkDir = 1;
                break;
            case 10:
                typeNear = 21;
                typeMid = 22;
                typeFar = 22;
                labelId = 57;
                blinkDir = 1;
                break;
            case 12:
                typeNear = 23;
                typeMid = 24;
                typeFar = 24;
                labelId = 59;
                blinkDir = 1;
                break;
            case 20:
                typeNear = 25;
                typeMid = 26;
                typeFar = 26;
                labelId = 60;
                blinkDir = 1;
                break;
            case 30:
                typeNear = 27;
                typeMid = 28;
                typeFar = 28;
                labelId = 61;
                blinkDir = 1;
                break;
            case 100:
                typeNear = 29;
                typeMid = 30;
                typeFar = 30;
                labelId = 58;
                blinkDir = 1;
                break;
            default:
                typeNear = 29;
                typeMid = 30;
                typeFar = 30;
                labelId = GameUtil.parseId(String.valueOf(kind), false);
                break;
        }
        spriteIndex = GameUtil.randomInt(kind);
        cycle = GameUtil.randomInt(Integer.MAX_VALUE);
        updateFrame();
    }

    public final void draw(Graphics g) {
        if (inactive) return;
        // Dividing by 65536 turns 16.16 positions into pixels.
        int screenX = posX / 65536;
        int screenY = posY / 65536;
        GameUtil.drawSprite(g, screenX, screenY, currentType, animFrame);
        // Extra detail is drawn only while the ball shows its slow near sprite.
        if (currentType == typeNear) {
            int centerX = screenX - GameUtil.spriteWidth(currentType) / 2;
            int centerY = screenY - GameUtil.spriteHeight(currentType) / 2;
            switch (kind) {
                // Kind 6 overlays sprite 15 at each part offset listed for its spriteIndex and
                // current frame.
                case 6:
                    int[] parts = SpriteData.partIndices[spriteIndex];
                    for (int i = 0; i < parts.length; i++) {
                        GameUtil.drawSprite(g, centerX + SpriteData.offsetXs[animFrame][parts[i]], centerY + SpriteData.offsetYs[animFrame][parts[i]], 15);
                    }
                    return;
                default:
                    // HG.time / 500 steps through six slots. When the slot equals blinkDir the
                    // label text shows instead of the number. For example, time 700 gives slot 1
                    // and shows the label, while 1200 gives slot 2 and shows the number.
                    if (HG.time / 500 % 6 != blinkDir) {
                        GameUtil.drawNumber(g, posX / 65536, posY / 65536, spriteIndex + 1, 3, 51);
                        return;
                    } else {
                        g.setFont(GameUtil.getFont(0));
                        g.setColor(0x404040);
                        g.drawString(GameUtil.getText(labelId), posX / 65536, posY / 65536 - GameUtil.lineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP);
                        return;
                    }
            }
        }
    }

    public final void drawIcon(Graphics g) {
        if (inactive) return;
        GameUtil.drawSprite(g, posX / 65536, posY / 65536, HG.shadowSprite);
    }

    public final void drawEffect(Graphics g) {
        // Each frame shows for two draws, and the effect ends once the timer reaches twice
        // GameUtil.frameCount(16, 2). While paused the timer does not advance.
        if (effectTimer < GameUtil.frameCount(16, 2) << 1) {
            if (!HG.paused) {
                GameUtil.drawSprite(g, effectX, effectY, 16, effectTimer++ / 2);
            } else {
                GameUtil.drawSprite(g, effectX, effectY, 16, effectTimer / 2);
            }
        }
    }

    public static void initField() {
        fieldMinY = 0;
        fieldMinX = 0;
        fieldWidth = GameUtil.screenWidth << 16;
        fieldHeight = GameUtil.screenHeight << 16;
        // Radius is half of sprite 12's height, in 16.16.
        radius = (GameUtil.spriteHeight(12) << 16) / 2;
    }

    /**
     * Counts balls out of play, meaning inactive or collected.
     */
    public static int countKept(Ball[] balls) {
        int count = 0;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].inactive || balls[i].collected) count++;
        }
        return count;
    }

    public static int countCollected(Ball[] balls) {
        int count = 0;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].collected) count++;
        }
        return count;
    }

    /**
     * clampVelocity runs first and may zero velocities. After that, a ball counts as still when
     * neither axis exceeds stopThreshold.
     */
    public static boolean allStill(Ball[] balls) {
        for (int i = 0; i < balls.length; i++) {
            balls[i].clampVelocity();
            if (Math.abs(balls[i].velX) > stopThreshold) return false;
            if (Math.abs(balls[i].velY) > stopThreshold) return false;
        }
        return true;
    }

    /**
     * total counts in-play balls. stuck ends up counting in-play balls that are neither on their
     * near sprite nor touching a wall. For example, 5 in play with 3 such balls gives 3 > 2, which
     * is true.
     */
    public static boolean mostlyStuck(Ball[] balls) {
        int stuck = balls.length;
        int total = balls.length;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].inactive || balls[i].collected) {
                total--;
                stuck--;
            } else if (balls[i].currentType == balls[i].typeNear || balls[i].wallRight || balls[i].wallLeft || balls[i].wallBottom || balls[i].wallTop) {
                stuck--;
            }
        }
        return stuck > total / 2;
    }

    public static void scatter(Ball[] balls) {
        // Setting the shake time now suppresses wall vibration for the next 40 time units of the
        // throw.
        lastShakeTime = HG.time;
        timeMark = Integer.MAX_VALUE;
        fieldWidth = GameUtil.screenWidth << 16;
        fieldHeight = GameUtil.screenHeight << 16;
        for (int i = 0; i < balls.length; i++) {
            // collected is cleared on every ball, including inactive ones.
            balls[i].collected = false;
            balls[i].effectTimer = Integer.MAX_VALUE;
            if (!balls[i].inactive) {
                balls[i].spriteIndex = GameUtil.randomInt(balls[i].kind);
                if (GameUtil.randomBool()) {
                    // Each axis gets a speed from 300.0 to 500.0 in 16.16 with a random sign.
                    balls[i].velX = GameUtil.randomRange(19660800, 32768000);
                } else {
                    balls[i].velX = GameUtil.randomRange(-32768000, -19660800);
                }
                if (GameUtil.randomBool()) {
                    balls[i].velY = GameUtil.randomRange(19660800, 32768000);
                } else {
                    balls[i].velY = GameUtil.randomRange(-32768000, -19660800);
                }
            }
        }
        // One simulation step runs right away.
        simulate(balls);
    }

    private void updateFrame() {
        int speed;
        // A random draw below the current speed must beat 22937600 (350.0) for the far sprite, so
        // faster balls pick it more often. Above 150.0 the mid sprite is used, and otherwise the
        // near sprite. A moving ball re-rolls spriteIndex.
        if (GameUtil.randomInt(speed = Math.abs(velX) + Math.abs(velY)) > 22937600) {
            spriteIndex = GameUtil.randomInt(kind);
            currentType = typeFar;
        } else if (speed > 9830400) {
            spriteIndex = GameUtil.randomInt(kind);
            currentType = typeMid;
        } else {
            currentType = typeNear;
        }
        travel += Math.abs(velX);
        travel += Math.abs(velY);
        // Once travel passes 1000.0 while speed is still above 150.0, travel restarts and cycle
        // changes. It gets a new random value, or on the near sprite it steps up or down by the
        // sign of velX*velY, wrapping between 0 and Integer.MAX_VALUE.
        if (travel > 65536000 && speed > 9830400) {
            travel = 0;
            if (currentType != typeNear) {
                cycle = GameUtil.randomInt(Integer.MAX_VALUE);
            } else if (GameUtil.mul(velX, velY) > 0) {
                if (cycle < Integer.MAX_VALUE) {
                    cycle++;
                } else {
                    cycle = 0;
                }
            } else if (GameUtil.mul(velX, velY) < 0) {
                if (cycle > 0) {
                    cycle--;
                } else {
                    cycle = Integer.MAX_VALUE;
                }
            }
        }
        if ((wallTop || wallBottom || wallLeft || wallRight) && currentType == typeNear) {
            switch (kind) {
                case 6:
                    animFrame = 0;
                    // Kind 6 resting against a wall snaps cycle down to a multiple of 4, so cycle
                    // 10 becomes 8.
                    cycle -= cycle % 4;
                    break;
            }
        }
        // animFrame is the cycle modulo the sprite's frame count.
        animFrame = cycle % GameUtil.frameCount(currentType, 2);
    }

    /**
     * Bubble sort by posX + 2*posY, so balls lower and further right end up later. Out-of-play
     * balls get -spriteIndex as their key, which puts them before in-play balls with positive
     * positions.
     */
    public static void sortByDepth(Ball[] balls) {
        boolean swapped;
        do {
            swapped = false;
            for (int i = 0; i < balls.length - 1; i++) {
                int a;
                int b;
                Ball prev = balls[i];
                Ball curr = balls[i + 1];
                a = (prev.inactive || prev.collected) ? -prev.spriteIndex : prev.posX + (prev.posY << 1);
                b = (curr.inactive || curr.collected) ? -curr.spriteIndex : curr.posX + (curr.posY << 1);
                if (a > b) {
                    balls[i] = balls[i + 1];
                    balls[i + 1] = prev;
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * The search starts just after current, or at index 0 when current is null or absent, and
     * wraps around. It checks every index, current last, and returns null when no ball is in play.
     * With 4 balls and current at index 3, the search starts at 0.
     */
    public static Ball nextFree(Ball[] balls, Ball current) {
        int idx = 0;
        int start;
        if (current != null) {
            for (int i = 0; i < balls.length; i++) {
                if (balls[i] == current) {
                    idx = (i + 1) % balls.length;
                    break;
                }
            }
        }
        start = idx;
        do {
            if (!balls[idx].inactive && !balls[idx].collected) {
                return balls[idx];
            }
            idx = (idx + 1) % balls.length;
        } while (idx != start);
        return null;
    }

    /**
     * This mirrors nextFree going backwards, starting just before current. Current at index 0
     * starts the search at the last index. An absent current starts at index 0.
     */
    public static Ball prevFree(Ball[] balls, Ball current) {
        int idx = 0;
        int start;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i] == current) {
                idx = i - 1;
                if (idx < 0) {
                    idx = balls.length - 1;
                }
                break;
            }
        }
        start = idx;
        do {
            if (!balls[idx].inactive && !balls[idx].collected) {
                return balls[idx];
            }
            idx--;
            if (idx < 0) {
                idx = balls.length - 1;
            }
        } while (idx != start);
        return null;
    }

    // Positions and velocities are 16.16 fixed point
    public static void simulate(Ball[] balls) {
        // strength is reused as scratch throughout.
        int strength;
        // The caller's array is shuffled in place each step, so the order in which pairs are
        // resolved varies between steps.
        for (int i = 0; i < balls.length; i++) {
            Ball temp = balls[i];
            strength = GameUtil.randomInt(balls.length);
            balls[i] = balls[strength];
            balls[strength] = temp;
        }
        // Contact flags are cleared before this step's clamps and collisions set them again.
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            ball.wallRight = false;
            ball.wallLeft = false;
            ball.wallBottom = false;
            ball.wallTop = false;
            ball.pinnedRight = false;
            ball.pinnedLeft = false;
            ball.pinnedBottom = false;
            ball.pinnedTop = false;
            ball.hitsY = 0;
            ball.hitsX = 0;
            if (!balls[i].inactive) {
                // Movement is velocity times 1310, about 0.02 in 16.16, so a velocity of 300.0
                // moves about 6 pixels.
                balls[i].posX += GameUtil.mul(balls[i].velX, 1310);
                balls[i].posY += GameUtil.mul(balls[i].velY, 1310);
            }
        }
        // Separate overlapping balls and exchange momentum
        for (int pass = 0; pass < 4; pass++) {
            for (int j = 0; j < balls.length; j++) {
                boolean swallow;
                Ball a = balls[j];
                // delta drops from 65536 through 49152 and 32768 to 16384, so later passes trade
                // less velocity.
                int delta = 65536 * (4 - pass) / 4;
                Ball[] group = balls;
                swallow = a.inactive;
                Ball ball = a;
                if (!swallow && group != null) {
                    for (int i = 0; i < group.length; i++) {
                        Ball b = group[i];
                        if (b != ball && !b.inactive) {
                            int dx = b.posX - ball.posX;
                            int dy = b.posY - ball.posY;
                            strength = radius << 1;
                            // A cheap box test comes first, then squared distance under
                            // (2*radius)^2.
                            if (Math.abs(dx) < strength && Math.abs(dy) < strength && GameUtil.mul(dx, dx) + GameUtil.mul(dy, dy) < GameUtil.mul(strength, strength)) {
                                offsetVec[0] = dx;
                                offsetVec[1] = dy;
                                int dist = GameUtil.vectorLength(offsetVec);
                                // The push is the overlap strength - dist applied to offsetVec as
                                // left by GameUtil.vectorLength.
                                int nx = GameUtil.mul(strength - dist, offsetVec[0]);
                                int ny = GameUtil.mul(strength - dist, offsetVec[1]);
                                // Free balls split the push, one shifted each way. When the other
                                // ball is already on a side wall, this ball takes the push doubled
                                // and inherits that wall flag and a pin, so it bounces as if it
                                // hit the wall. When this ball is on a wall, the other ball is
                                // treated that way instead.
                                if (!ball.wallLeft && !ball.wallRight) {
                                    if (!b.wallLeft && !b.wallRight) {
                                        ball.posX -= nx;
                                        b.posX += nx;
                                    } else {
                                        ball.posX -= nx << 1;
                                        if (b.wallLeft) {
                                            ball.pinnedLeft = true;
                                            ball.wallLeft = true;
                                        } else {
                                            ball.pinnedRight = true;
                                            ball.wallRight = true;
                                        }
                                    }
                                } else {
                                    b.posX += nx << 1;
                                    if (ball.wallLeft) {
                                        b.pinnedLeft = true;
                                        b.wallLeft = true;
                                    } else {
                                        b.pinnedRight = true;
                                        b.wallRight = true;
                                    }
                                }
                                if (!ball.wallTop && !ball.wallBottom) {
                                    if (!b.wallTop && !b.wallBottom) {
                                        ball.posY -= ny;
                                        b.posY += ny;
                                    } else {
                                        ball.posY -= ny << 1;
                                        if (b.wallTop) {
                                            ball.pinnedTop = true;
                                            ball.wallTop = true;
                                        } else {
                                            ball.pinnedBottom = true;
                                            ball.wallBottom = true;
                                        }
                                    }
                                } else {
                                    b.posY += ny << 1;
                                    if (ball.wallTop) {
                                        b.pinnedTop = true;
                                        b.wallTop = true;
                                    } else {
                                        b.pinnedBottom = true;
                                        b.wallBottom = true;
                                    }
                                }
                                relVel[0] = ball.velX - b.velX;
                                relVel[1] = ball.velY - b.velY;
                                int elasticity;
                                // The relative velocity is projected on offsetVec and scaled by
                                // (delta+65536) over two, which is the full projection on pass 0
                                // and 0.625 of it on pass 3. The same vector is taken from one
                                // ball and given to the other, so their summed velocity is
                                // unchanged.
                                GameUtil.applyScale(GameUtil.mul((elasticity = GameUtil.project(relVel, offsetVec)) / 2, delta + 65536), offsetVec);
                                ball.velX -= offsetVec[0];
                                ball.velY -= offsetVec[1];
                                // A projection above 4*stopThreshold (120.0) starts the hit effect
                                // at the pair's midpoint, in pixels.
                                if (Math.abs(elasticity) > stopThreshold << 2) {
                                    ball.effectX = (ball.posX + (b.posX - ball.posX) / 2) / 65536;
                                    ball.effectY = (ball.posY + (b.posY - ball.posY) / 2) / 65536;
                                    ball.effectTimer = 0;
                                }
                                b.velX += offsetVec[0];
                                b.velY += offsetVec[1];
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < balls.length; i++) {
            // Clamping runs after collisions so pushes cannot leave a ball outside the field.
            balls[i].clampToField();
            if (!balls[i].inactive) {
                if (balls[i].pinnedLeft || balls[i].pinnedRight) {
                    if (Math.abs(balls[i].velX) > shakeThreshold && HG.time - lastShakeTime >= 40) {
                        lastShakeTime = HG.time;
                        GameUtil.vibrate(50);
                        playSound();
                    }
                    // A pinned axis reverses and keeps a random 75 to 95 percent of its speed.
                    balls[i].velX = -GameUtil.mul(balls[i].velX, GameUtil.randomRange(bounceMin, bounceMax));
                }
                if (balls[i].pinnedTop || balls[i].pinnedBottom) {
                    if (Math.abs(balls[i].velY) > shakeThreshold && HG.time - lastShakeTime >= 40) {
                        lastShakeTime = HG.time;
                        GameUtil.vibrate(50);
                        playSound();
                    }
                    balls[i].velY = -GameUtil.mul(balls[i].velY, GameUtil.randomRange(bounceMin, bounceMax));
                }
                int cap = 1;
                cap = Math.max(0, cap);
                // cap stays 1, so the moving factor is drag*3/4 + drag/4. For 62259 that is 46694
                // + 15564 = 62258. Balls on the near sprite use restDrag instead and lose over
                // half their speed each step.
                strength = balls[i].currentType == balls[i].typeNear ? restDrag : drag * 3 / 4 + (drag / 4) / cap;
                balls[i].velX = GameUtil.mul(balls[i].velX, strength);
                balls[i].velY = GameUtil.mul(balls[i].velY, strength);
                // Tilt is added each step as accel times 1310.
                int gx = AccelerometerReader.accelX * 1310;
                int gy = AccelerometerReader.accelY * 1310;
                balls[i].velX += gx;
                balls[i].velY += gy;
                if (AccelerometerReader.forceZ != 0) {
                    // A Z force kicks both axes in random directions by half to full forceZ,
                    // shifted into 16.16. X and Y forces push along their own axis and add a third
                    // of that to the other axis. For example, forceX 600 adds 300 to 600 times
                    // 65536.
                    balls[i].velX += (GameUtil.randomBool() ? 1 : -1) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceZ) / 2, Math.abs(AccelerometerReader.forceZ)) << 16;
                    balls[i].velY += (GameUtil.randomBool() ? 1 : -1) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceZ) / 2, Math.abs(AccelerometerReader.forceZ)) << 16;
                } else {
                    if (AccelerometerReader.forceX != 0) {
                        balls[i].velX += GameUtil.sign(AccelerometerReader.forceX) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceX) / 2, Math.abs(AccelerometerReader.forceX)) << 16;
                        balls[i].velY += (GameUtil.sign(AccelerometerReader.forceX) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceX) / 2, Math.abs(AccelerometerReader.forceX)) << 16) / 3;
                    }
                    if (AccelerometerReader.forceY != 0) {
                        balls[i].velX += (GameUtil.sign(AccelerometerReader.forceY) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceY) / 2, Math.abs(AccelerometerReader.forceY)) << 16) / 3;
                        balls[i].velY += GameUtil.sign(AccelerometerReader.forceY) * GameUtil.randomRange(Math.abs(AccelerometerReader.forceY) / 2, Math.abs(AccelerometerReader.forceY)) << 16;
                    }
                }
            }
        }
        // Propagate wall contact to balls moving into a ball already touching that wall
        for (int pass = 0; pass < 4; pass++) {
            for (int j = 0; j < balls.length; j++) {
                boolean swallow;
                Ball a = balls[j];
                Ball[] group = balls;
                swallow = a.inactive;
                Ball ball = a;
                if (!swallow && group != null) {
                    for (int i = 0; i < group.length; i++) {
                        Ball b = group[i];
                        if (b != ball && !b.inactive) {
                            // Probes one unit ahead along the ball's direction of travel. If that
                            // point overlaps a ball marked on the wall it is heading toward, the
                            // flag is copied. Four passes let it chain through four balls. No pin
                            // is set, so clampVelocity just stops motion into that wall.
                            int fx = ball.posX + GameUtil.sign(ball.velX) * unitScale;
                            int fy = ball.posY + GameUtil.sign(ball.velY) * unitScale;
                            int dx = b.posX - fx;
                            int dy = b.posY - fy;
                            strength = radius << 1;
                            if (Math.abs(dx) < strength && Math.abs(dy) < strength && GameUtil.mul(dx, dx) + GameUtil.mul(dy, dy) < GameUtil.mul(strength, strength)) {
                                offsetVec[0] = dx;
                                offsetVec[1] = dy;
                                GameUtil.vectorLength(offsetVec);
                                if (ball.velX < 0 && b.wallLeft) {
                                    ball.wallLeft = true;
                                } else if (ball.velX > 0 && b.wallRight) {
                                    ball.wallRight = true;
                                }
                                if (ball.velY < 0 && b.wallTop) {
                                    ball.wallTop = true;
                                } else if (ball.velY > 0 && b.wallBottom) {
                                    ball.wallBottom = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < balls.length; i++) {
            // Velocities are clamped before updateFrame so the sprite choice uses the zeroed
            // speeds.
            balls[i].clampVelocity();
            balls[i].updateFrame();
        }
    }

    /**
     * Modes 3 and 4 play sound 12, and every other mode plays sound 11.
     */
    private static void playSound() {
        switch (HG.gameMode) {
            case 3:
            case 4:
                GameUtil.playSound(12);
                break;
            default:
                GameUtil.playSound(11);
                break;
        }
    }

    /**
     * A wall flag is set on any contact, but a pin only when the velocity points into or along the
     * wall. The top edge includes fieldMinY, while the left edge uses radius alone.
     */
    private void clampToField() {
        if (inactive) return;
        if (posX <= radius) {
            posX = radius;
            if (velX <= 0) pinnedLeft = true;
            wallLeft = true;
        } else if (posX >= fieldWidth - radius) {
            posX = fieldWidth - radius;
            if (velX >= 0) pinnedRight = true;
            wallRight = true;
        }
        if (posY <= fieldMinY + radius) {
            posY = fieldMinY + radius;
            if (velY <= 0) pinnedTop = true;
            wallTop = true;
        } else if (posY >= fieldHeight - radius) {
            posY = fieldHeight - radius;
            if (velY >= 0) pinnedBottom = true;
            wallBottom = true;
        }
    }

    /**
     * Axis speeds under stopThreshold are zeroed, along with any velocity pushing into a touched
     * wall.
     */
    private void clampVelocity() {
        if (inactive) {
            velX = 0;
            velY = 0;
        } else {
            if (Math.abs(velX) < stopThreshold) velX = 0;
            if (Math.abs(velY) < stopThreshold) velY = 0;
            if (wallBottom && velY > 0) velY = 0;
            if (wallTop && velY < 0) velY = 0;
            if (wallRight && velX > 0) velX = 0;
            if (wallLeft && velX < 0) velX = 0;
        }
    }
}
