/*
 * Mutable holder for a route's start and end PlanNode, both null until assigned, so readers must
 * check for null.
 */
package com.dy.rider.bean

import com.baidu.mapapi.search.route.PlanNode

class PNode {
    //起点
    var sNode: PlanNode? = null

    //终点
    var eNode: PlanNode? = null
}
