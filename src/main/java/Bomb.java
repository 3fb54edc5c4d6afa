/*
 * Runs one enemy through its whole life. It descends into view, then bobs and sweeps sideways
 * while firing timed bullet patterns, then plays an expanding explosion once its health runs out,
 * and finally waits a short delay before setting GameCanvas.stageCleared. update advances the
 * current state once per frame, and paint draws according to that same state, so update must run
 * before paint each frame for the picture to match. hitTest and hurt connect incoming shots to
 * health: hitTest only accepts hits in the fighting state, and hurt starts the explosion, awards
 * points and clears bullets. Firing goes through GameCanvas.spawnBullet and the shared
 * StepCalculator.scratch array, and the direction tables GameCanvas.xOffsets and yOffsets give the
 * bullet headings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Bomb {
   /**
    * Lowered by hurt. Many patterns compare it with maxHealth / 2 and switch to a different bullet
    * kind once it drops below that value.
    */
   private int health;
   private int maxHealth;   //boss's max health   
   private int posX;  
   private int posY;        
   private Image image;
   /**
    * Explosion counter. It stays 0 until death, counts 0 to 20 in state 2, and doubles as the ring
    * radius in paint and the value returned by getFlashTime.
    */
   private int frame;
   /**
    * Counts updates in states 0 and 1 only. Its low three bits pick the animation step in paint
    * and in hitTest.
    */
   private int tick;
   /**
    * Movement sub-state inside state 1: 0 bobs in place, 301 and 302 sweep right, and 901 and 902
    * sweep left.
    */
   private int phase;
   private int type;         
   /**
    * Position in the bullet schedule, running from 0 to cycleLength inclusive before it wraps.
    * Each pattern fires only inside its own window of cycle values.
    */
   private int cycle;
   /**
    * Set by hurt and cleared by the next paint, so the hurt frame row shows for exactly one drawn
    * frame.
    */
   private boolean hit;
   /**
    * 0 means descending, 1 fighting, 2 exploding, and 3 waiting before the stage-clear flag.
    */
   private byte state;            //state of boss
   private int endTimer;
   /**
    * Movement is applied only on frames where GameCanvas.frameTick is a multiple of this value. A
    * value of 1 moves every frame.
    */
   private int period;   
   private int velX;       
   private int velY;       
   /**
    * Holds -2, -1, 1 or 2 and decides which sweep phase starts when moveTimer reaches 0.
    */
   private int moveMode;    //boss movemode (left,right)
   /**
    * Counts down once per state-1 update. It sets both the length of a pause and the length of a
    * sweep.
    */
   private int moveTimer;  
   /**
    * The schedule therefore repeats every cycleLength + 1 ticks.
    */
   private int cycleLength;  //length of bullet sequence
   private int points;   
   private Animation sprite;
      
   /**
    * bossType indexes six-entry tables, so it must be 0 to 5; any other value throws
    * ArrayIndexOutOfBoundsException. The enemy starts at (120, -60), above the top edge, in state
    * 0 with full health. Its sprite image and animation resources are loaded from paths built from
    * the type number.
    */
   Bomb(int bossType) {
      this.frame = 0;
      this.tick = 0;
      this.phase = 0;
      this.cycle = 0;
      this.hit = false;
      this.moveMode = 0;
      this.moveTimer = 0;
      // Each table is indexed by type. Type 5 has double the health, the highest score and the
      // longest bullet schedule.
      int[] maxHealths = new int[]{200, 200, 200, 200, 200, 400};
      int[] startXs = new int[]{120, 120, 120, 120, 120, 120};
      int[] startYs = new int[]{-60, -60, -60, -60, -60, -60};
      int[] scores = new int[]{10000, 20000, 30000, 40000, 50000, 80000};
      // For example, type 0 has period 3, so it moves on one frame in three and is the slowest to
      // arrive.
      int[] periods = new int[]{3, 1, 2, 1, 2, 1};
      int[] cycleLengths = new int[]{140, 200, 220, 220, 220, 400};
      this.state = 0;
      this.posX = startXs[bossType];
      this.posY = startYs[bossType];
      this.maxHealth = maxHealths[bossType];
      this.health = this.maxHealth;
      this.points = scores[bossType];
      this.cycleLength = cycleLengths[bossType];
      this.period = periods[bossType];
      this.type = bossType;
      this.image = GameCanvas.createImage("/bomb_" + bossType + ".png");
      this.sprite = new Animation("/b" + bossType);
   }

   /**
    * Only states 0 to 2 draw anything. State 3 draws nothing and also skips the clip reset.
    */
   final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
      case 1:
         // animation step is tick modulo 8
         this.sprite.drawFrame(this.posX, this.posY, this.sprite.getSequenceValue(this.hit?1:0, this.tick - (this.tick >> 3 << 3)));
         // Clearing the flag here, rather than in update, makes the flash last exactly one painted
         // frame whatever the update rate.
         this.hit = false;
         break;
      case 2:
         // Draws a ring of eight images around the death point, each at distance size * 3 on an
         // axis or size * 2 on both axes of a diagonal. For example, at frame 5 the images sit at
         // (x, y - 15) and (x - 10, y - 10), and at the matching points on the other sides.
         int size = this.frame;
         GameCanvas.drawStrip(graphics, this.image, size, this.posX, this.posY - size * 3);
         GameCanvas.drawStrip(graphics, this.image, size, this.posX, this.posY + size * 3);
         GameCanvas.drawStrip(graphics, this.image, size, this.posX - size * 3, this.posY);
         GameCanvas.drawStrip(graphics, this.image, size, this.posX + size * 3, this.posY);
         GameCanvas.drawStrip(graphics, this.image, size, this.posX - (size << 1), this.posY - (size << 1));
         GameCanvas.drawStrip(graphics, this.image, size, this.posX - (size << 1), this.posY + (size << 1));
         GameCanvas.drawStrip(graphics, this.image, size, this.posX + (size << 1), this.posY - (size << 1));
         GameCanvas.drawStrip(graphics, this.image, size, this.posX + (size << 1), this.posY + (size << 1));
         // From frame 11 on, a second, smaller ring grows from the centre, lagging 10 frames
         // behind the first. At frame 15 it has size 5 while the outer ring has size 15.
         if(this.frame > 10) {
            int innerSize = this.frame - 10;
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX, this.posY - innerSize * 3);
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX, this.posY + innerSize * 3);
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX - innerSize * 3, this.posY);
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX + innerSize * 3, this.posY);
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX - (innerSize << 1), this.posY - (innerSize << 1));
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX - (innerSize << 1), this.posY + (innerSize << 1));
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX + (innerSize << 1), this.posY - (innerSize << 1));
            GameCanvas.drawStrip(graphics, this.image, innerSize, this.posX + (innerSize << 1), this.posY + (innerSize << 1));
         }
         break;
      default:
         return;
      }

      // Restores the clip after both drawing branches.
      GameCanvas.resetClip(graphics);
   }

   final void update() {
      switch(this.state) {
      case 0:
         // The enemy drops 4 pixels per allowed move. From y -60 it reaches y 60 after 30 moves,
         // which takes 30 updates at period 1 and about 90 at period 3.
         this.velX = 0;
         this.velY = 4;
         // On arrival, y is clamped to 60 and the enemy enters state 1 with a 40-tick pause, so
         // its first sweep starts after that pause.
         if(this.posY >= 60) {
            this.posY = 60;
            this.moveMode = -2;
            this.moveTimer = 40;
            // These velocities are applied by the move step just below in this same call, so on
            // the arrival frame the enemy can already shift to (x - 1, 61).
            this.velX = -1;
            this.velY = 1;
            this.phase = 0;
            this.state = 1;
         }

         // Period 1 skips the modulo and moves every frame. Any other period moves only on frames
         // where frameTick % period == 0.
         if(this.period == 1) {
            this.posX += this.velX;
            this.posY += this.velY;
         } else if((GameCanvas.frameTick)%this.period == 0) {
            this.posX += this.velX;
            this.posY += this.velY;
         }

         ++this.tick;
         return;
      case 1:
         switch(this.phase) {
         case 0:
            this.velX = 0;
            // While paused, the enemy bobs between y 60 and y 64, reversing velY at each bound.
            // Sweeps reset velY to 1, so the bob always resumes downward.
            if(this.posY <= 60) {
               this.posY = 60;
               this.velY = 1;
            }

            if(this.posY >= 64) {
               this.posY = 64;
               this.velY = -1;
            }

            // When the pause ends, moveMode chooses the sweep direction and the sweep lasts 20
            // ticks.
            if(this.moveTimer == 0) {
               if(this.moveMode == 1) {
                  this.phase = 301;
               } else if(this.moveMode == -1) {
                  this.phase = 901;
               } else if(this.moveMode == 2) {
                  this.phase = 302;
               } else if(this.moveMode == -2) {
                  this.phase = 902;
               }

               this.moveTimer = 20;
            }
            break;
         // Each sweep moves 3 pixels per allowed move. When its timer expires, it sets the next
         // moveMode and a 40-tick pause. Because velX is set before this check, the expiring tick
         // still moves sideways.
         case 301:
            this.velX = 3;
            this.velY = 0;
            if(this.moveTimer == 0) {
               // The chain runs -2 to 902 (left), then 1 to 301 (right), then 2 to 302 (right),
               // then -1 to 901 (left), and back to -2. The enemy therefore sweeps left, right,
               // right, left, and then repeats.
               this.moveMode = 2;
               this.moveTimer = 40;
               this.phase = 0;
               this.velY = 1;
            }
            break;
         case 302:
            this.velX = 3;
            this.velY = 0;
            if(this.moveTimer == 0) {
               this.moveMode = -1;
               this.moveTimer = 40;
               this.phase = 0;
               this.velY = 1;
            }
            break;
         case 901:
            this.velX = -3;
            this.velY = 0;
            if(this.moveTimer == 0) {
               this.moveMode = -2;
               this.moveTimer = 40;
               this.phase = 0;
               this.velY = 1;
            }
            break;
         case 902:
            this.velX = -3;
            this.velY = 0;
            if(this.moveTimer == 0) {
               this.moveMode = 1;
               this.moveTimer = 40;
               this.phase = 0;
               this.velY = 1;
            }
         }

         if(this.period == 1) {
            this.posX += this.velX;
            this.posY += this.velY;
         } else if((GameCanvas.frameTick)%this.period == 0) {
            this.posX += this.velX;
            this.posY += this.velY;
         }

         // The timer falls every tick whatever the period, so slower periods cover less distance
         // per sweep. At period 1, a sweep makes 20 moves of 3 pixels, which is 60 pixels.
         if(this.moveTimer > 0) {
            --this.moveTimer;
         }

         // cycle advances before any pattern runs, so the first spawnBullets call sees cycle 1.
         // For type 0 (length 140), cycle goes 1, 2, ..., 140, 0, 1, and so on, which is 141 ticks
         // per round.
         if(this.cycle == this.cycleLength) {
            this.cycle = 0;
         } else {
            ++this.cycle;
         }

         // Each type runs its own set of patterns every tick: three each for types 0 to 4 and five
         // for type 5. Each pattern decides from cycle whether to fire.
         switch(this.type) {
         case 0:
            this.spawnBullets(0);
            this.spawnBullets(1);
            this.spawnBullets(2);
            break;
         case 1:
            this.spawnBullets(3);
            this.spawnBullets(4);
            this.spawnBullets(5);
            break;
         case 2:
            this.spawnBullets(6);
            this.spawnBullets(7);
            this.spawnBullets(8);
            break;
         case 3:
            this.spawnBullets(9);
            this.spawnBullets(10);
            this.spawnBullets(11);
            break;
         case 4:
            this.spawnBullets(12);
            this.spawnBullets(13);
            this.spawnBullets(14);
            break;
         case 5:
            this.spawnBullets(15);
            this.spawnBullets(16);
            this.spawnBullets(17);
            this.spawnBullets(18);
            this.spawnBullets(19);
         }

         ++this.tick;
         break;
      case 2:
         // The explosion lasts 20 updates. Entering state 3 restarts endTimer so the delay is
         // counted from here.
         ++this.frame;
         if(this.frame == 20) {
            this.state = 3;
            this.endTimer = 0;
         }
         break;
      case 3:
         // endTimer keeps counting past 20, so stageCleared is set on exactly one update.
         ++this.endTimer;
         if(this.endTimer == 20) {
            GameCanvas.stageCleared = true;
         }
      }

   }

   /**
    * Fires the bullets of one pattern for the current tick. The first argument to spawnBullet
    * picks a bullet kind, then come the start point and a velocity. Direction tables are read at
    * 16 plus an offset; random headings use indexes 16 to 31, and the even-step fans reach index
    * 32 or, in patterns 3 and 7, index 34.
    */
   private void spawnBullets(int pattern) {
      int step;
      switch(pattern) {
      case 0:
         // Pattern 0 fires on cycles 1 to 19: one random bullet every tick, plus extra shots every
         // fourth tick.
         if(this.cycle > 0 && this.cycle < 20) {
            // nextInt() % 16 lies in -15 to 15, and abs maps it to 0 to 15, so the index is 16 to
            // 31.
            step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
            GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] * 3, GameCanvas.yOffsets[step] * 3);
            if(this.cycle%4 == 0) {
               // computeStep returns a velocity from the enemy toward the player at speed 3. It is
               // stored in the shared StepCalculator.scratch, so it must be read before the next
               // computeStep call replaces it.
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 3);
               // With maxHealth 200, health 100 or more still fires kind 1, and 99 or less
               // switches to kind 4.
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(1, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
               } else {
                  GameCanvas.spawnBullet(4, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
               }

               // A fixed downward fan of three kind-11 bullets on cycles 4, 8, 12 and 16.
               GameCanvas.spawnBullet(11, this.posX, this.posY, 0, 60);
               GameCanvas.spawnBullet(11, this.posX, this.posY, -30, 60);
               GameCanvas.spawnBullet(11, this.posX, this.posY, 30, 60);
            }
         }
         break;
      case 1:
         // Pattern 1 fires two rings. At cycle 66 it fires 9 directions from indexes 16, 18, ...,
         // 32, each mirrored in y, at speed x3. At cycle 70 it fires the same directions at x2.
         if(this.cycle >= 60 && this.cycle < 80) {
            if(this.cycle == 66) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, -GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            }

            if(this.cycle == 70) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, GameCanvas.yOffsets[(step << 1) + 16] << 1);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, -GameCanvas.yOffsets[(step << 1) + 16] << 1);
               }
               return;
            }
         }
         break;
      case 2:
         if(this.cycle >= 100 && this.cycle < 120) {
            // Pattern 2 fires on cycles 100, 104, 108, 112 and 116. Each volley is 7 bullets at
            // indexes 18 to 30, at speed x6.
            if(this.cycle >= 100 && this.cycle < 120 && this.cycle%4 == 0) {
               for(step = 2; step < 16; step += 2) {
                  GameCanvas.spawnBullet(-2, this.posX, this.posY, GameCanvas.xOffsets[step + 16] * 6, GameCanvas.yOffsets[step + 16] * 6);
               }
               // Nothing follows the switch, so returning here ends the call just as break would.
               return;
            }
         }
         break;
      case 3:
         // Pattern 3 fires on even cycles 2 to 38 and sweeps a left-right mirrored pair of bullets
         // through the fan twice.
         if(this.cycle > 0 && this.cycle < 40 && this.cycle%2 == 0) {
            step = 0;
            if(this.cycle >= 0 && this.cycle < 20) {
               step = this.cycle >> 1;
            } else if(this.cycle >= 20 && this.cycle < 40) {
               // The minus binds tighter than the shift, so this is (cycle - 20) >> 1. Cycle 24
               // gives step 2 and index 20, and cycle 38 gives step 9 and index 34.
               step = this.cycle - 20 >> 1;
            }

            if(this.health >= this.maxHealth / 2) {
               GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
            } else {
               // Below half health, the enemy fires four kind-4 bullets from two muzzles at (x -
               // 22, y + 20) and (x + 22, y + 20), at speed x6.
               GameCanvas.spawnBullet(4, this.posX - 22, this.posY + 20, GameCanvas.xOffsets[(step << 1) + 16] * 6, GameCanvas.yOffsets[(step << 1) + 16] * 6);
               GameCanvas.spawnBullet(4, this.posX - 22, this.posY + 20, -GameCanvas.xOffsets[(step << 1) + 16] * 6, GameCanvas.yOffsets[(step << 1) + 16] * 6);
               GameCanvas.spawnBullet(4, this.posX + 22, this.posY + 20, GameCanvas.xOffsets[(step << 1) + 16] * 6, GameCanvas.yOffsets[(step << 1) + 16] * 6);
               GameCanvas.spawnBullet(4, this.posX + 22, this.posY + 20, -GameCanvas.xOffsets[(step << 1) + 16] * 6, GameCanvas.yOffsets[(step << 1) + 16] * 6);
            }

            // Cycles 10, 20 and 30 add one kind-12 bullet straight down.
            if(this.cycle%10 == 0) {
               GameCanvas.spawnBullet(12, this.posX, this.posY, 0, 80);
               return;
            }
         }
         break;
      case 4:
         // Pattern 4 acts on cycles 60, 63, ..., 78. Above half health it fires only on the
         // multiples of 6 among them (60, 66, 72, 78). Below half health it fires on all seven.
         if(this.cycle >= 60 && this.cycle < 80 && this.cycle%3 == 0) {
            if(this.health >= this.maxHealth / 2 && this.cycle%6 == 0) {
               for(step = 2; step <= 12; step += 2) {
                  // Six mirrored pairs from muzzles 9 pixels either side of the centre. Step 2
                  // uses multiplier 2, and step 12 uses multiplier 7, so the steeper headings fly
                  // faster.
                  GameCanvas.spawnBullet(0, this.posX - 9, this.posY, GameCanvas.xOffsets[step + 16] * (step / 2 + 1), GameCanvas.yOffsets[step + 16] * (step / 2 + 1));
                  GameCanvas.spawnBullet(0, this.posX + 9, this.posY, -GameCanvas.xOffsets[step + 16] * (step / 2 + 1), GameCanvas.yOffsets[step + 16] * (step / 2 + 1));
               }
               return;
            }

            if(this.health < this.maxHealth / 2) {
               for(step = 2; step <= 12; step += 2) {
                  // Below half health the multipliers are reversed to 14 - step, from 12 down to
                  // 2.
                  GameCanvas.spawnBullet(5, this.posX - 9, this.posY, GameCanvas.xOffsets[step + 16] * (14 - step), GameCanvas.yOffsets[step + 16] * (14 - step));
                  GameCanvas.spawnBullet(5, this.posX + 9, this.posY, -GameCanvas.xOffsets[step + 16] * (14 - step), GameCanvas.yOffsets[step + 16] * (14 - step));
               }
               return;
            }
         }
         break;
      case 5:
         if(this.cycle >= 120 && this.cycle < 180) {
            // Over cycles 120 to 179, the heading index steps through the whole table, 0 to 31,
            // and then wraps, giving a rotating mirrored spray.
            step = this.cycle%32;
            GameCanvas.spawnBullet(2, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
            GameCanvas.spawnBullet(2, this.posX, this.posY, -GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
            return;
         }
         break;
      case 6:
         // Pattern 6 fires on cycles 25 and 55 only. Each time it fires 9 headings from both
         // muzzles 16 pixels either side of the centre, with the bullet kind depending on health.
         if(this.cycle > 0 && this.cycle < 60 && (this.cycle == 25 || this.cycle == 55)) {
            for(step = 0; step < 9; ++step) {
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(5, this.posX - 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
                  GameCanvas.spawnBullet(5, this.posX + 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               } else {
                  GameCanvas.spawnBullet(-5, this.posX - 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
                  GameCanvas.spawnBullet(-5, this.posX + 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               }
            }
            return;
         }
         break;
      case 7:
         if(this.cycle >= 80 && this.cycle < 140) {
            if(this.cycle >= 80 && this.cycle < 100 && this.cycle%2 == 0) {
               // On cycles 80 to 98, step runs 0 to 9, sweeping the fan with x mirrored. On cycles
               // 120 to 138, the same sweep runs unmirrored.
               step = (this.cycle - 80)/2;
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(1, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
               } else {
                  GameCanvas.spawnBullet(4, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            } else if(this.cycle >= 120 && this.cycle < 140 && this.cycle%2 == 0) {
               step = (this.cycle - 120)/2;
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
               } else {
                  GameCanvas.spawnBullet(4, this.posX, this.posY, GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            }

            // On cycles 80, 100 and 120, five bullets come in from each side at fixed points
            // rather than from the enemy.
            if(this.cycle%20 == 0) {
               for(step = 0; step < 5; ++step) {
                  // The rows are at y 60, 80, ..., 140. The horizontal speed falls from 70 for the
                  // top row to 30 for the bottom row, and the right side uses the same speeds
                  // negated.
                  GameCanvas.spawnBullet(13, -4, 60 + step * 20, 20 + (5 - step)*10, 20);
                  GameCanvas.spawnBullet(13, 244, 60 + step * 20, -20 - (5 - step)*10, 20);
               }
               return;
            }
         }
         break;
      case 8:
         if(this.cycle >= 150 && this.cycle < 200) {
            if(this.cycle >= 150 && this.cycle < 200 && this.cycle%2 == 0) {
               // Pattern 8 fires on even cycles 150 to 198: one random bullet per volley, with
               // kind 5 or -5 depending on health.
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(5, this.posX, this.posY, GameCanvas.xOffsets[step] * 3, GameCanvas.yOffsets[step] * 3);
               } else {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, GameCanvas.xOffsets[step] * 3, GameCanvas.yOffsets[step] * 3);
               }
            }

            // On cycles 172, 176, 180, 184 and 188, it adds a bullet aimed at the player at speed
            // 4.
            if(this.cycle >= 170 && this.cycle < 190 && this.cycle%4 == 0) {
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 4);
               if(this.health >= this.maxHealth / 2) {
                  GameCanvas.spawnBullet(5, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
               } else {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
               }
               return;
            }
         }
         break;
      case 9:
         if(this.cycle >= 40 && this.cycle < 100) {
            // Pattern 9 fires one random kind-1 bullet on every tick from cycle 40 to 99.
            step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
            GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
            // A wave fires on each tick where its offset is 0 to 5. Within this window that means
            // wave 0 on cycles 40 to 45 and wave 1 on cycles 70 to 75.
            int[] waveOffsets = new int[]{this.cycle - 40, this.cycle - 70, this.cycle - 120, this.cycle - 150};

            for(int wave = 0; wave < 4; ++wave) {
               if(waveOffsets[wave] < 6 && waveOffsets[wave] >= 0) {
                  if(wave%2 == 0) {
                     // At offset 0, the seven bullets go to (0, -60), (60, 0), (-60, 0), (60,
                     // -60), (60, 60), (-60, -60) and (-60, 60). Raising the offset turns the
                     // whole star a little each tick.
                     GameCanvas.spawnBullet(4, this.posX, this.posY, waveOffsets[wave] * 10, -60);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60, waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60, -waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60 + waveOffsets[wave] * 7, -60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60 - waveOffsets[wave] * 7, 60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60 + waveOffsets[wave] * 7, -60 - waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60 - waveOffsets[wave] * 7, 60 - waveOffsets[wave] * 7);
                  } else {
                     // Odd waves mirror the star in x, so they turn the opposite way.
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -waveOffsets[wave] * 10, -60);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60, waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60, -waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60 - waveOffsets[wave] * 7, -60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, -60 + waveOffsets[wave] * 7, 60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60 - waveOffsets[wave] * 7, -60 - waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(4, this.posX, this.posY, 60 + waveOffsets[wave] * 7, 60 - waveOffsets[wave] * 7);
                  }
               }
            }
            return;
         }
         break;
      case 10:
         // Pattern 10 runs on cycles 120 to 179. It fires an aimed shot at speed 4 every 10 cycles
         // and at speed 6 every 20 cycles. On cycles 120 and 150 it also fires twin 9-heading fans
         // from 32 pixels either side of the centre. At cycle 120 all three fire together.
         if(this.cycle >= 120 && this.cycle < 180) {
            if(this.cycle%10 == 0) {
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 4);
               GameCanvas.spawnBullet(5, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            }

            if(this.cycle%20 == 0) {
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 6);
               GameCanvas.spawnBullet(5, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            }

            if(this.cycle%30 == 0) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(5, this.posX - 32, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
                  GameCanvas.spawnBullet(5, this.posX + 32, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               }
               return;
            }
         }
         break;
      case 11:
         // Pattern 11 fires a five-bullet downward fan on cycles 1, 21, 41 and so on, throughout
         // the whole schedule.
         if(this.cycle%20 == 1) {
            GameCanvas.spawnBullet(14, this.posX, this.posY, 0, 80);
            GameCanvas.spawnBullet(14, this.posX, this.posY, -15, 75);
            GameCanvas.spawnBullet(14, this.posX, this.posY, 15, 75);
            GameCanvas.spawnBullet(14, this.posX, this.posY, -30, 65);
            GameCanvas.spawnBullet(14, this.posX, this.posY, 30, 65);
            return;
         }
         break;
      case 12:
         if(this.cycle > 0 && this.cycle < 60) {
            if(this.cycle > 0 && this.cycle < 20) {
               // Pattern 12 fires three random kind-6 bullets at speed x5 on each of cycles 1 to
               // 19.
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(6, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(6, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(6, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
            }

            // On cycles 12, 24, 36 and 48, four kind-15 bullets fall straight down. The inner pair
            // sits 20 pixels out at speed 70, and the outer pair 40 pixels out at speed 60.
            if(this.cycle%12 == 0) {
               GameCanvas.spawnBullet(15, this.posX - 20, this.posY, 0, 70);
               GameCanvas.spawnBullet(15, this.posX + 20, this.posY, 0, 70);
               GameCanvas.spawnBullet(15, this.posX - 40, this.posY, 0, 60);
               GameCanvas.spawnBullet(15, this.posX + 40, this.posY, 0, 60);
               return;
            }
         }
         break;
      case 13:
         if(this.cycle >= 80 && this.cycle < 140) {
            // Pattern 13 fires the same double ring as pattern 1 on cycles 86 and 90.
            if(this.cycle == 86) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, -GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            }

            if(this.cycle == 90) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, GameCanvas.yOffsets[(step << 1) + 16] << 1);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, -GameCanvas.yOffsets[(step << 1) + 16] << 1);
               }
            }

            if(this.cycle >= 100 && this.cycle < 106) {
               // On cycles 100 to 105 and 120 to 125, it fires an eight-point star that turns as
               // step grows from 0 to 5.
               step = this.cycle - 100;
               GameCanvas.spawnBullet(1, this.posX, this.posY, -step * 10, -60);
               GameCanvas.spawnBullet(1, this.posX, this.posY, step * 10, 60);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60, step * 10);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60, -step * 10);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60 - step * 7, -60 + step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60 + step * 7, 60 + step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60 - step * 7, -60 - step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60 + step * 7, 60 - step * 7);
            }

            if(this.cycle >= 120 && this.cycle < 126) {
               step = this.cycle - 120;
               GameCanvas.spawnBullet(1, this.posX, this.posY, -step * 10, -60);
               GameCanvas.spawnBullet(1, this.posX, this.posY, step * 10, 60);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60, step * 10);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60, -step * 10);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60 - step * 7, -60 + step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, -60 + step * 7, 60 + step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60 - step * 7, -60 - step * 7);
               GameCanvas.spawnBullet(1, this.posX, this.posY, 60 + step * 7, 60 - step * 7);
               return;
            }
         }
         break;
      case 14:
         if(this.cycle >= 160 && this.cycle < 200 && this.cycle%5 == 0) {
            // Pattern 14 fires on cycles 160, 165, ..., 195. Each volley is two aimed shots, one
            // at speed 5 and one at speed 7, and each shot reads scratch right after computing it.
            StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 5);
            GameCanvas.spawnBullet(-5, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 7);
            GameCanvas.spawnBullet(2, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            return;
         }
         break;
      case 15:
         if(this.cycle > 0 && this.cycle < 60) {
            if(this.cycle > 0 && this.cycle < 20) {
               // Pattern 15 fires three random bullets per tick in three bands: cycles 1 to 19 at
               // x4, 21 to 39 at x5 and 41 to 59 at x6, with different kinds in each band. Cycles
               // 20 and 40 fire nothing.
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(0, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(4, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
            }

            if(this.cycle > 20 && this.cycle < 40) {
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(5, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(6, this.posX, this.posY, GameCanvas.xOffsets[step] * 5, GameCanvas.yOffsets[step] * 5);
            }

            if(this.cycle > 40 && this.cycle < 60) {
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(2, this.posX, this.posY, GameCanvas.xOffsets[step] * 6, GameCanvas.yOffsets[step] * 6);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] * 6, GameCanvas.yOffsets[step] * 6);
               step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
               GameCanvas.spawnBullet(6, this.posX, this.posY, GameCanvas.xOffsets[step] * 6, GameCanvas.yOffsets[step] * 6);
               return;
            }
         }
         break;
      case 16:
         if(this.cycle > 80 && this.cycle < 140) {
            // Pattern 16 fires double rings on cycles 86 and 90, and again on 116 and 120. Between
            // them it fires a narrower five-bullet fan.
            if(this.cycle == 86) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, -GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            }

            if(this.cycle == 90) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, GameCanvas.yOffsets[(step << 1) + 16] << 1);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, -GameCanvas.yOffsets[(step << 1) + 16] << 1);
               }
            }

            // The multiples of 4 in 90 to 109 are 92, 96, 100, 104 and 108. Each of those fires
            // headings at indexes 20 to 28, at speed x6.
            if(this.cycle >= 90 && this.cycle < 110 && this.cycle%4 == 0) {
               for(step = 4; step < 14; step += 2) {
                  GameCanvas.spawnBullet(-2, this.posX, this.posY, GameCanvas.xOffsets[step + 16] * 6, GameCanvas.yOffsets[step + 16] * 6);
               }
            }

            if(this.cycle == 116) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, GameCanvas.yOffsets[(step << 1) + 16] * 3);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 3, -GameCanvas.yOffsets[(step << 1) + 16] * 3);
               }
            }

            if(this.cycle == 120) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, GameCanvas.yOffsets[(step << 1) + 16] << 1);
                  GameCanvas.spawnBullet(-5, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 1, -GameCanvas.yOffsets[(step << 1) + 16] << 1);
               }
               return;
            }
         }
         break;
      case 17:
         if(this.cycle >= 160 && this.cycle < 220) {
            // Pattern 17 works like pattern 10 on cycles 160 to 219, plus one random kind-1 bullet
            // every tick, and its aimed shots are kind 4.
            step = Math.abs(GameCanvas.random.nextInt()%16) + 16;
            GameCanvas.spawnBullet(1, this.posX, this.posY, GameCanvas.xOffsets[step] << 2, GameCanvas.yOffsets[step] << 2);
            if(this.cycle%10 == 0) {
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 4);
               GameCanvas.spawnBullet(4, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            }

            if(this.cycle%20 == 0) {
               StepCalculator.scratch = StepCalculator.computeStep(this.posX, this.posY, Player2.getX(), Player2.getY(), 6);
               GameCanvas.spawnBullet(4, this.posX, this.posY, StepCalculator.scratch[0], StepCalculator.scratch[1]);
            }

            // Within this window, the twin fans fire on cycles 180 and 210.
            if(this.cycle%30 == 0) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(5, this.posX - 32, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
                  GameCanvas.spawnBullet(5, this.posX + 32, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               }
               return;
            }
         }
         break;
      case 18:
         if(this.cycle > 240 && this.cycle < 300) {
            // Pattern 18 fires twin 9-heading rings on cycles 265 and 295.
            if(this.cycle == 265 || this.cycle == 295) {
               for(step = 0; step < 9; ++step) {
                  GameCanvas.spawnBullet(-5, this.posX - 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
                  GameCanvas.spawnBullet(-5, this.posX + 16, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] << 2, GameCanvas.yOffsets[(step << 1) + 16] << 2);
               }
            }

            if(this.cycle >= 242 && this.cycle < 256 && this.cycle%2 == 0) {
               // On cycles 242 to 254, step is 1 to 7, sweeping indexes 18 to 30 with x mirrored.
               // On cycles 282 to 294, the same sweep runs unmirrored.
               step = (this.cycle - 240)/2;
               GameCanvas.spawnBullet(-2, this.posX, this.posY, -GameCanvas.xOffsets[(step << 1) + 16] * 5, GameCanvas.yOffsets[(step << 1) + 16] * 5);
               return;
            }

            if(this.cycle >= 282 && this.cycle < 296 && this.cycle%2 == 0) {
               step = (this.cycle - 280)/2;
               GameCanvas.spawnBullet(-2, this.posX, this.posY, GameCanvas.xOffsets[(step << 1) + 16] * 5, GameCanvas.yOffsets[(step << 1) + 16] * 5);
               return;
            }
         }
         break;
      case 19:
         if(this.cycle > 320 && this.cycle < 380) {
            // Pattern 19 fires star waves like pattern 9's, with kind 3. Wave 0 fires on cycles
            // 321 to 325 and wave 1 on cycles 350 to 355. These cycles are only reached because
            // type 5 has length 400.
            int[] waveOffsets = new int[]{this.cycle - 320, this.cycle - 350};

            for(int wave = 0; wave < 2; ++wave) {
               if(waveOffsets[wave] < 6 && waveOffsets[wave] >= 0) {
                  if(wave%2 == 0) {
                     GameCanvas.spawnBullet(3, this.posX, this.posY, waveOffsets[wave] * 10, -60);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60, waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60, -waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60 + waveOffsets[wave] * 7, -60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60 - waveOffsets[wave] * 7, 60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60 + waveOffsets[wave] * 7, -60 - waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60 - waveOffsets[wave] * 7, 60 - waveOffsets[wave] * 7);
                  } else {
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -waveOffsets[wave] * 10, -60);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60, waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60, -waveOffsets[wave] * 10);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60 - waveOffsets[wave] * 7, -60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, -60 + waveOffsets[wave] * 7, 60 + waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60 - waveOffsets[wave] * 7, -60 - waveOffsets[wave] * 7);
                     GameCanvas.spawnBullet(3, this.posX, this.posY, 60 + waveOffsets[wave] * 7, 60 - waveOffsets[wave] * 7);
                  }
               }
            }
         }
      }

   }
  
   /**
    * Reports whether the point (x, y) lies inside the enemy's current frame box. It is always
    * false outside state 1, so the descending, exploding and finished enemy cannot be hit.
    */
   final boolean hitTest(int x, int y) {
      boolean active = this.state == 1;
      if(!active) {
         return false;
      } else{
         // Uses the same tick-modulo-8 step as paint, so the box follows the frame being drawn. It
         // always reads sequence row 0, so a hit flash does not change the box.
         int animStep = this.tick - (this.tick >> 3 << 3);
         int frameIndex = this.sprite.getSequenceValue(0, animStep);
         int[] bounds = this.sprite.getFrameOffsets(frameIndex);
         // The frame offsets are relative to the enemy's position: entries 0 and 2 bound x, and
         // entries 1 and 3 bound y, with both edges counted as inside.
         return x >= bounds[0] + this.posX && x <= bounds[2] + this.posX && y >= bounds[1] + this.posY && y <= bounds[3] + this.posY;
      }
   }

   /**
    * Subtracts the damage and sets hit so the next paint shows the hurt row. When health reaches 0
    * or below, it starts the explosion from frame 0, adds points to the score and clears the
    * bullets.
    */
   final void hurt(int damage) {
      this.health -= damage;
      this.hit = true;
      if(this.health <= 0) {
         this.state = 2;
         this.frame = 0;
         GameCanvas.addScore(this.points);
         GameCanvas.clearBullets();
      }

   }

   final int getHp() {
      return this.health;
   }

   final int getMaxHp() {
      return this.maxHealth;
   }

   /**
    * Returns the explosion counter: 0 before death, counting up to 20 during the explosion, and
    * then holding at 20 in state 3.
    */
   final int getFlashTime() {
      return this.frame;
   }
}
