package com.galvito.module.room.fragment

/**
 * The visit list of one status, by the name the tabbed visiting screens use.
 */
typealias VisitingInfoListFragment = VisitingInfoListFrg
