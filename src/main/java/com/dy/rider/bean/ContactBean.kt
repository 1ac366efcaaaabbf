package com.dy.rider.bean

/**
 * Every override only delegates to ArrayList. contains, indexOf and remove match items by
 * data-class equality of mobile and user_name.
 */
class ContactBean : ArrayList<ContactBeanItem>(){
    override fun contains(element: ContactBeanItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: ContactBeanItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ContactBeanItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ContactBeanItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): ContactBeanItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
