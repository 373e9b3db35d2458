-- Folder 0, level 3: 1 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {1, 400, 64}, score = {2, 12, 24, 48, 5, 5}, clouds = 2,
	{1, 3.58, 3.42}}
