-- Folder 2, level 3: 4 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {1, 400, 64}, score = {2, 28, 56, 112, 3, 3}, clouds = 2, revive = true,
	{2, 3.58, 3.42, -2.66, 2.36}, {3, 4.38, 3.17, -0.85, -1.26}, {1, 3.58, 2.91}, {2, 4.38, 2.62, 1.18, 3.36}}
