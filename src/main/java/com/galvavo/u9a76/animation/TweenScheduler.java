/*
 * Drives tweens from one static queue. enqueue and remove add or drop tweens, flush updates each
 * queued tween once and then renders, and start, cancel, pause and resume link a TweenHolder's
 * tween to the queue and to the scene manager's delayed callbacks. While flush runs, the
 * dispatching flag makes enqueue and remove record requests in pendingAdds and pendingRemoves
 * instead of changing the queue, and flush replays them after its pass. All state is static and
 * shared by every caller.
 */
package com.galvavo.u9a76.animation;

import com.engine.core.Engine;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolder;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolderImpl;
import com.app.engine.ui.animation.tween.SetTween;
import com.app.engine.ui.animation.tween.SimpleTween;
import com.app.engine.ui.animation.tween.Tween;
import com.app.engine.ui.animation.tween.ValueTween;
import com.galvavo.u9a76.ui.view.RenderObject;
import com.galvavo.u9a76.ui.view.shape.ShapeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class TweenScheduler
{
    /**
     * Only flush sets this, and only for the length of its pass; enqueue and remove read it to
     * decide whether to defer.
     */
    private static boolean dispatching;
    private static Object lock  = new Object();
    private static Vector<Tween> queue = new Vector<Tween>();
    /**
     * Requests made during a flush, replayed in arrival order once the pass ends.
     */
    private static ArrayList<Tween> pendingAdds    = new ArrayList<Tween>();
    private static ArrayList<Tween> pendingRemoves = new ArrayList<Tween>();

    public static void enqueue(Tween tween)
    {
        // Deferring during a pass leaves the queue unchanged while flush's Enumeration walks it.
        // Duplicates are not checked, so a tween enqueued twice gets updated twice per pass.
        if (dispatching)
        {
            pendingAdds.add(tween);
        }
        else
        {
            queue.addElement(tween);

            // With no Engine instance the renderer is not invalidated; deferred adds invalidate
            // only when flush replays them through this method.
            if (Engine.getInstance() != null)
                Engine.getInstance().getRenderer().invalidate();
        }
    }

    /**
     * During dispatch the tween is flagged as skipped, so the rest of the current pass skips
     * it. It leaves the queue after the pass.
     */
    public static void remove(Tween tween)
    {
        // Outside a pass the tween leaves the queue at once, but Vector.removeElement drops only
        // its first occurrence, so a tween queued twice keeps one entry.
        if (dispatching)
        {
            tween.skipped = true;
            pendingRemoves.add(tween);
        }
        else
            queue.removeElement(tween);
    }

    public static void flush()
    {
        // Set before iterating so any enqueue or remove made from inside tween.update is deferred.
        dispatching = true;

        if (queue.size() > 0)
        {
            final Enumeration<Tween> enumeration = queue.elements();

            while (enumeration.hasMoreElements())
            {
                final Tween tween = enumeration.nextElement();

                // Null entries and tweens removed earlier in this same pass are passed over. flush
                // itself takes tweens out only through pendingRemoves, so a tween stays queued and
                // is updated again on the next flush.
                if (tween == null || tween.skipped)
                    continue;

                tween.update();
            }

            // Rendering happens once per pass and only when the queue was non-empty.
            if (Engine.getInstance() != null)
                Engine.getInstance().getRenderer().render();
        }

        // Cleared before the replay so enqueue and remove below act on the queue directly instead
        // of deferring again.
        dispatching = false;

        // Apply the changes requested while the queue was being dispatched
        while (!pendingAdds.isEmpty())
            enqueue(pendingAdds.remove(0));

        // Adds are replayed before removes, so a tween both added and removed during one pass ends
        // up out of the queue.
        while (!pendingRemoves.isEmpty())
            remove(pendingRemoves.remove(0));
    }


    public static void start(TweenHolder holder, int delay, TweenState state)
    {
        if (holder == null)
            return;

        // The default is written into the caller's state object.
        if(state.getInterpolator() == null)
            state.setInterpolator(Easings.quadOut);

        Tween tween = null;

        // The first matching type wins, checked as RenderObject, then TweenHolderImpl, then
        // ShapeNode.
        if (holder instanceof RenderObject)
        {
            tween = new ValueTween((RenderObject) holder, delay, state);
        }
        else if (holder instanceof TweenHolderImpl)
        {
            tween = new SimpleTween((TweenHolderImpl) holder, delay, state);
        }
        else  if(holder instanceof ShapeNode)
        {
            tween = new SetTween((ShapeNode)holder, delay, state);
        }

        // With a duration set, nothing is queued now: after state.duration the scene manager runs
        // the end action, which resets ValueTween and SetTween to their start values and only then
        // enqueues the tween. For example, setDuration(500) holds back the first queued update by
        // 500 of the scene manager's delay units.
        if (state.hasDuration)
        {
            final Tween endTween = tween;

            Runnable endAction = new Runnable()
            {
                @Override
                public void run()
                {
                    if(endTween instanceof ValueTween)
                        ((ValueTween)endTween).applyStartValues();
                    else if(endTween instanceof SetTween)
                        ((SetTween)endTween).applyStartValues();

                    enqueue(endTween);
                }
            };

            // The tween keeps the same Runnable that is posted, so cancel can hand it to
            // removeCallbacks.
            tween.setEndAction(endAction);

            if (Engine.getInstance() != null)
                Engine.getInstance().getSceneManager().postDelayed(endAction, state.duration);
        }
        else
        {
            // Without a duration, a zero delay means one immediate update with no queueing, and
            // any other delay queues the tween for the next flush.
            if( delay == 0)
                tween.update();
            else
                enqueue(tween);
        }
    }

    public static void cancel(TweenHolder holder)
    {
        if (holder == null)
            return;

        Tween tween = holder.getTween();

        if (tween != null)
        {
            // Dequeues the tween (deferred during a flush), withdraws its posted end action so it
            // cannot enqueue the tween later, detaches it from the holder, and finishes its spec
            // last.
            remove(tween);

            if (tween.getEndAction() != null)
            {
                if (Engine.getInstance() != null)
                    Engine.getInstance().getSceneManager().removeCallbacks(tween.getEndAction());

                tween.setEndAction(null);
            }

            holder.setTween(null);

            tween.getSpec().finish();
        }
    }

    public static void pause(TweenHolder holder)
    {
        if (holder == null)
            return;

        Tween tween = holder.getTween();

        if (tween != null)
        {
            // The tween leaves the queue but stays on the holder, where resume finds it; any
            // posted end action stays scheduled.
            tween.pause();
            remove(tween);
        }
    }

    public static void resume(TweenHolder holder)
    {
        if (holder == null)
            return;

        Tween tween = holder.getTween();

        if (tween != null)
        {
            // Resumes and requeues only when tween.state is 1; any other value leaves the tween as
            // it is.
            if (tween.state == 1)
            {
                tween.resume();
                enqueue(tween);
            }
        }
    }
}
