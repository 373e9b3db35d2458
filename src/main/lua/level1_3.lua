-- Folder 1, level 3: 2 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {1, 400, 64}, score = {2, 20, 40, 80, 4, 4}, clouds = 2,
	{2, 3.58, 3.42, 0.98, -2.41}, {3, 4.38, 2.91, 0.97, 0.55}}
