/*
 * An ArrayList of RngItems that caches the sum of their weights for pick. Each overridden mutator
 * sets modified when the contents may have changed, and pick recounts total only then, so repeated
 * picks on an unchanged list skip the summing pass.
 */
package server.rng;

import common.util.Random;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class WeightedList<E extends RngItem> extends ArrayList<E>
{
    /**
     * Set by the mutators; while it is set, pick recounts total before drawing.
     */
    protected boolean modified;
    /**
     * Cached sum of weight, valid only while modified is false.
     */
    protected int total;
    /**
     * One shared instance lies behind emptyList; pick on it throws because total is 0.
     */
    private static final WeightedList EMPTY_LIST = new WeightedList<>();

    public static <T extends RngItem> WeightedList<T> emptyList()
    {
        return (WeightedList<T>)EMPTY_LIST;
    }

    public WeightedList(){}
    public WeightedList(final int initialCapacity){super(initialCapacity);}
    public WeightedList(final Collection<? extends E> c)
    {
        super(c);
        modified = true;
    }
    /**
     * Elements go in through super.add, and modified is set once at the end.
     */
    public WeightedList(final E... elems)
    {
        for(final E elem : elems)
            super.add(elem);
        modified = true;
    }
    
    public E pick(final Random rand)
    {
        if(modified)
        {
            modified = false;
            total = 0;
            for(final E item : this)
                total += item.weight;
        }
        // Empty lists and lists whose weights sum to 0 or less throw here instead of drawing.
        if(total <= 0)
            throw new IllegalStateException("Es befinden sich keine Elemente mit einem Wert in der Liste");
        // Walks the items, subtracting each weight until the draw goes negative: with weights 3,
        // 1, 2 and a draw of 4 the count goes 1, 0, -2, so the third item is returned.
        int weight = rand.zrange(total);
        for(final E item : this)
        {
            weight -= item.weight;
            if(weight < 0)
                return item;
        }
        return null;
    }
    
    // ArrayList
    @Override
    public boolean add(final E e)
    {
        super.add(e);
        modified = true;
        return true;
    }
    @Override
    public void add(final int index, final E element)
    {
        super.add(index, element);
        modified = true;
    }
    @Override
    public void clear()
    {
        // An empty list has total 0 with nothing to recount, so modified can be cleared.
        super.clear();
        total = 0;
        modified = false;
    }
    @Override
    public E set(final int index, final E element)
    {
        final E ret = super.set(index, element);
        // Marks for a recount only when a different object goes into the slot.
        if(ret != element)
            modified = true;
        return ret;
    }
    @Override
    public E remove(final int index)
    {
        final E ret = super.remove(index);
        modified = true;
        return ret;
    }
    @SuppressWarnings("element-type-mismatch")
    @Override
    public boolean remove(final Object o)
    {
        if(super.remove(o))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public boolean addAll(final Collection<? extends E> c)
    {
        if(super.addAll(c))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public boolean addAll(final int index, final Collection<? extends E> c)
    {
        if(super.addAll(index, c))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public boolean removeAll(final Collection<?> c)
    {
        if(super.removeAll(c))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public boolean retainAll(final Collection<?> c)
    {
        if(super.retainAll(c))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public boolean removeIf(final Predicate<? super E> filter)
    {
        if(super.removeIf(filter))
        {
            modified = true;
            return true;
        }
        return false;
    }
    @Override
    public void replaceAll(final UnaryOperator<E> operator)
    {
        super.replaceAll(operator);
        modified = true;
    }
    @Override
    public void sort(final Comparator<? super E> c)
    {
        // Order changes which item a given draw lands on, even though the total stays the same.
        super.sort(c);
        modified = true;
    }
}
