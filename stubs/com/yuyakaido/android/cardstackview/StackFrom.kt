// Stand-in for card-stack-view, which no registry serves here: where the stack grows.
package com.yuyakaido.android.cardstackview

enum class StackFrom { Bottom }
