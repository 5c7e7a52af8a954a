/**
 * Moves the first child widget of its target by (dirX, dirY) once per period, after an initial
 * delay. start stores the delay and registers through addToState. onMessage counts elapsed ticks
 * down and moves once for every period that has run out, and stop unregisters. Each move goes
 * through setX and setY, which run clampToBounds. That method either wraps the widget around the
 * target's area or clamps it, stopping and calling onBlocked when neither axis can move further.
 * getTrack reads target, so attach must come before any move.
 */
public class Mover extends BaseSceneLayer
{
  public int period;
  public int ticks;
  public int dirY;
  /**
   * 0 is idle, 1 is waiting out the initial delay, 2 is stepping every period.
   */
  public int state = 0;
  public int dirX;
  public SceneNode2 target;
  /**
   * Chooses wrapping, when set, over clamping in clampToBounds.
   */
  public boolean blocked;

  /**
   * payload is the number of elapsed ticks. For example, with period 10, ticks 3 and payload 25,
   * ticks drops to -22, which produces three moves and leaves ticks at 8.
   */
  public void onMessage(int id, int payload)
  {
    switch (this.state)
    {
      case 0:
      case 1:
        if (this.ticks > payload)
        {
          this.ticks -= payload;
          break;
        }
        // the initial delay has run out: switch to repeating steps
        this.state = 2;
      case 2:
        for (ticks -= payload; this.ticks <= 0; ticks += period) {
          this.moveBy(this.dirX, this.dirY);
        }
        break;
    }
  }

  /**
   * A zero delay lets the first message with a non-negative payload move at once.
   */
  public final void restart()
  {
    start(0);
  }

  public final void start(int delay)
  {
    state = 1;
    this.ticks = delay;
    addToState();
    onStarted();
  }

  /**
   * x and y are set separately, so clampToBounds runs twice and can stop the mover between the two
   * steps.
   */
  public final void moveBy(int dx, int dy)
  {
    setX((short)(getX() + dx));
    setY((short)(getY() + dy));
  }

  public final void clampToBounds()
  {
    short[] bounds = Rect.copyRect(getTrack().getRect());
    short w = this.target.width;
    short h = this.target.height;
    // Each loop shifts by the target size plus the rect size until the rect overlaps the target's
    // area again.
    if (blocked) {
      // wrap around the target's area
      while (Rect.getRight(bounds) <= 0) {
        Rect.move(w + Rect.getWidth(bounds), 0, bounds);
      }

      while (Rect.getX(bounds) >= w) {
        Rect.move(-w - Rect.getWidth(bounds), 0, bounds);
      }

      while (Rect.getBottom(bounds) <= 0) {
        Rect.move(0, h + Rect.getHeight(bounds), bounds);
      }

      while (Rect.getY(bounds) >= h)
        Rect.move(0, -h - Rect.getHeight(bounds), bounds);
    }
    else
    {
      boolean hitX;
      boolean hitY;
      // An axis with no movement counts as blocked from the start.
      hitX = dirX == 0;
      hitY = dirY == 0;
      if (Rect.getX(bounds) + Rect.getWidth(bounds) < 0) {
        Rect.setX(-Rect.getWidth(bounds), bounds);
        hitX = hitX || (dirX <= 0);
      }
      // These two checks pull the rect's top edge into the range between h minus its height and
      // zero.
      if (Rect.getY(bounds) + Rect.getHeight(bounds) < h) {
        Rect.setY(h - Rect.getHeight(bounds), bounds);
        hitY = hitY || (dirY <= 0);
      }

      if (Rect.getY(bounds) > 0) {
        Rect.setY(0, bounds);
        hitY = hitY || (dirY >= 0);
      }

      // stop once the movement can go no further on either axis
      if (hitX && hitY) {
        stop();
        onBlocked();
      }
    }

    getTrack().setRect(bounds);
  }

  public final void setY(short ypos)
  {
    getTrack().setPosition(getX(), ypos);
    clampToBounds();
  }

  public final void setX(short xpos)
  {
    getTrack().setPosition(xpos, getY());
    clampToBounds();
  }

  public void onStarted()
  {
  }

  public final Widget getTrack()
  {
    return target.childAt(0);
  }

  public final short getX()
  {
    return getTrack().left;
  }

  public final void setTiming(int speed, int deltaX, int deltaY)
  {
    period = speed;
    dirX = deltaX;
    dirY = deltaY;
  }

  public final short getY()
  {
    return getTrack().top;
  }

  public final boolean isNearEdge()
  {
    return getTrack().getRight() <= this.target.width;
  }

  public final boolean hasRoomX()
  {
    return getTrack().left >= 0;
  }

  public final boolean isActive()
  {
    return this.state != 0;
  }

  public final boolean hasTarget()
  {
    return this.target != null;
  }

  public void detach()
  {
    target = null;
  }

  public void onBlocked()
  {
  }

  public void attach(SceneNode2 item)
  {
    stop();
    target = item;
  }

  public final void stop()
  {
    // Repeated calls do nothing once the state is 0.
    if (isActive())
    {
      state = 0;
      removeFromState();
    }
  }
}
