/*
 * Checks the follow-state manager that Host.start() leaves in FollowRegistry: isFollowed answers 1
 * or 0 per id, setFollowed switches that value, and statusKey is text that contains followed ids
 * and reads "[]" once none are left.
 */
package com.zenbefen.android.comp_statemanager

import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FollowRegistry

@RunWith(RobolectricTestRunner::class)
class FollowTest {
    @Test
    fun theRegisteredManagerAnswersFollowedAfterAFollowAndNotAfterAnUnfollow() {
        Host.start()
        val manager = FollowRegistry.manager!!
        assertEquals(0, manager.isFollowed("42"))
        manager.setFollowed("42", 1)
        assertEquals(1, manager.isFollowed("42"))
        assertTrue(manager.statusKey.contains("42"))
        manager.setFollowed("42", 0)
        assertEquals(0, manager.isFollowed("42"))
        assertEquals("[]", manager.statusKey)
    }
}
